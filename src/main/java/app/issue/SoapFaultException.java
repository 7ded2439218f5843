/*
 * Turns a SOAP fault into a specific exception type by matching its fault string and fault code.
 * fromSoapFault is the factory, and the constructors pass a short message, a user-facing text and
 * a default upload error to SoapException. Matching is ordered: an unknown-operation message is
 * checked first for any code, finer mapping happens only for the userException code, and
 * everything else becomes a plain SoapFaultException.
 */
package app.issue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.soap.Fault;

public class SoapFaultException extends SoapException {
    /**
     * Captures the quoted operation name in group 1, matched anywhere in the text and ignoring
     * case.
     */
    private static final Pattern noSuchOperationPattern = Pattern.compile(".*no such operation \\'([^\\s]*)\\'.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 1 is the exception class name after the rpc exception package, and group 2 is the rest
     * of the text after the colon.
     */
    private static final Pattern permissionExceptionPattern =
            Pattern.compile(".*com\\.atlassian\\.jira\\.rpc\\.exception\\.(\\w+)\\:(.*)", Pattern.DOTALL);
    private static final String USER_EXCEPTION_FAULT_CODE = "soapenv:Server.userException";

    public SoapFaultException(Fault fault, UploadError defaultError) {
        this(fault, fault.getFaultString(), defaultError);
    }

    /**
     * trueText goes into the message, while the user text always uses the fault's own code and
     * string.
     */
    protected SoapFaultException(Fault fault, String trueText, UploadError defaultError) {
        super("soap fault: " + trueText,
                "JIRA SOAP Fault: " + fault.getFaultCode() + ", " + fault.getFaultString(),
                defaultError);
    }

    protected SoapFaultException(String message, Throwable cause, String userMessageTitle, String userMessageText,
            UploadError defaultError) {
        super(message, cause, userMessageTitle, userMessageText, defaultError);
    }

    public static SoapFaultException fromSoapFault(Fault fault) {
        String faultCode = fault.getFaultCode();
        String faultString = fault.getFaultString();
        Log.debug("soap fault:");
        Log.debug(faultString);
        // A null fault string skips all matching and gives a generic SoapFaultException.
        if(faultString != null) {
            Matcher matcher = noSuchOperationPattern.matcher(faultString);
            if(matcher.matches())
                return new NoSuchOperationException(fault, matcher.group(1));
            if(USER_EXCEPTION_FAULT_CODE.equals(faultCode)) {
                Matcher matcher1 = permissionExceptionPattern.matcher(faultString);
                if(matcher1.matches()) {
                    String ecode = matcher1.group(1);
                    if("RemoteValidationException".equals(ecode)) {
                        // The edit-permission wording is checked on the lowercased text before the
                        // field pattern is tried.
                        if(Util.lower(faultString).indexOf("have permission to edit issues") >= 0)
                            return new IssueModificationDeniedException(faultString);
                        // Reads a "{name=value}" part after a colon: "...: {priority=Bad}" gives
                        // field "priority" and value "Bad".
                        Matcher matcher2 =
                                Pattern.compile(".*\\:\\s*\\{([^\\=]+)\\=([^\\}]+)\\}.*", Pattern.DOTALL)
                                        .matcher(faultString);
                        if(matcher2.matches()) {
                            String fieldName = matcher2.group(1);
                            String fieldValue = matcher2.group(2);
                            return new InvalidFieldValueException(faultString, fieldName, fieldValue);
                        }

                        return new ServerValidationException(faultString);
                    } else if("RemotePermissionException".equals(ecode)) {
                        if(Util.lower(faultString).indexOf("you do not have edit permission for this issue") >= 0) {
                            return new IssueModificationDeniedException(faultString);
                        }
                        return new PermissionDeniedException(faultString);
                    } else if("RemoteAuthenticationException".equals(ecode)) {
                        if (Util.lower(faultString).contains("maximum number of failed login")) {
                          return new CaptchaLoginException(faultString);
                        }
                        return new AuthenticationException(faultString);
                    } else if("RemoteException".equals(ecode)) {
                        // Keeps the text before "Caused by" when that appears after the start,
                        // then trims, so "Error validating issue Caused by ..." becomes "Error
                        // validating issue" and maps to ServerValidationException.
                        String message = matcher1.group(2).trim();
                        int i = message.indexOf("Caused by");
                        if(i > 0) {
                            message = message.substring(0, i);
                        }
                        message = message.trim();
                        if(message.indexOf("validating issue") >= 0) {
                            return new ServerValidationException(message);
                        } else {
                            return new SoapServiceException(message, null, "JIRA Error",
                                    "JIRA Error\n\nJIRA server reported error: " + message, UploadError.GENERIC_UPDATE);
                        }
                    }
                } else {
                    // Only a case-insensitive exact match of the session-invalidated text maps to
                    // AuthenticationException.
                    if (sessionInvalidatedMessage.equalsIgnoreCase(faultString)) {
                        Log.warn("JIRA-8009: " + sessionInvalidatedMessage);
                        return new AuthenticationException("JRA-8009 problem: " + faultString);
                    }
                }
                // Reached for unrecognised exception classes and for userException faults with
                // other text.
                return new SoapServiceException(fault, UploadError.GENERIC_UPDATE);
            }
        }
        return new SoapFaultException(fault, UploadError.GENERIC_UPDATE);
    }

    private static final String sessionInvalidatedMessage = "java.lang.IllegalStateException: getAttribute: Session already invalidated";
}
