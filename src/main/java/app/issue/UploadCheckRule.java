/*
 * Checks after an upload whether a sent date field came back unchanged. Only when it did, or when
 * no real date was sent, is the field's value removed from the request. Otherwise a warning is
 * logged and the value stays.
 */
package app.issue;

import java.util.Date;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class UploadCheckRule extends ValueMerger {
    private final IssueField v;
    private final RegisteredKey fs;

    public UploadCheckRule(final IssueField v1, final RegisteredKey fs) {
        this.v = v1;
        this.fs = fs;
    }

    @Override
    public void merge(final IssueValues before, final IssueValues after, final IssueRequestParams req) {
        // a real date must come back within a minute of the sent one
        final Date dB = (Date) before.get(this.fs);
        // Dates in the first day after the epoch are not checked, so the value is removed as if
        // confirmed.
        if (dB != null && dB.getTime() >= 86400000L) {
            final Date dA = (Date) after.get(this.fs);
            if (dA == null) {
                Log.warn("CIR: " + this.v + " not uploaded");
                return;
            }
            if (dA.getTime() < 86400000L) {
                Log.warn("CIR: " + this.v + " not uploaded");
                return;
            }
            // Example: sent 10:00:00 and received 10:00:45 differ by 45000 ms and pass, while
            // 10:01:30 differs by 90000 ms and fails.
            if (Math.abs(dB.getTime() - dA.getTime()) > 60000L) {
                Log.warn("CIR: " + this.v + " not uploaded (" + dB + " " + dA + ")");
                return;
            }
        }
        // Also reached when no date was sent at all.
        req.removeValue((TypedKey) this.v);
    }
}
