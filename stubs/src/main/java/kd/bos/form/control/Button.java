// Stand-in for the platform's button; one whose operation is "close" closes its form after the listeners ran.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Button extends Control {
    private final String operationKey;

    public Button(String key, IFormView view, String operationKey) {
        super(key, view);
        this.operationKey = operationKey;
    }

    @Override
    public void click() {
        super.click();
        if ("close".equals(operationKey) && !getView().isClosed()) {
            getView().close();
        }
    }
}
