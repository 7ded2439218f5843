/*
 * Defers a credentials prompt: compute fetches Messages through the owner's owner and calls
 * askCredentials with the stored buffers, flags and error.
 */
package app.issue;

class LazyBooleanResult implements LazyValue {
    final StringBuffer buffer1;
    final StringBuffer buffer2;
    final boolean[] flags;
    final AuthException context;
    final CredentialsValidator owner;

    LazyBooleanResult(CredentialsValidator owner, StringBuffer buffer1, StringBuffer buffer2, boolean[] flags, AuthException context) {
        this.owner = owner;
        this.buffer1 = buffer1;
        this.buffer2 = buffer2;
        this.flags = flags;
        this.context = context;
    }

    public Boolean compute() {
        Messages messages = (Messages) owner.owner.getComponent(Messages.KEY);
        return CredentialsPanel.askCredentials(messages, buffer1, buffer2, flags, context);
    }

    public Object get() {
        // get calls compute again on every call, and no result is kept.
        return compute();
    }
}
