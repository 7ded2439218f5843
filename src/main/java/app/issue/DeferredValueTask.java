/*
 * Guarded action that, when fired, reads the source property's current value and writes it into
 * the target property. The shared flag array goes to the guarded base class.
 */
package app.issue;

class DeferredValueTask extends GuardedAction {
    final WritableProperty target;
    final ReadableProperty source;
    final DateFieldType owner;

    DeferredValueTask(DateFieldType owner1, boolean[] flag, WritableProperty targetProp, ReadableProperty valueProp) {
        super(flag);
        owner = owner1;
        target = targetProp;
        source = valueProp;
    }

    protected void fire() {
        Object value = source.getValue();
        target.setValue(value);
    }
}
