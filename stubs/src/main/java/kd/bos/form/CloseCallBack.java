// Stand-in for the platform's callback to a parent plug-in when a child form closes.
package kd.bos.form;

public class CloseCallBack {
    private final String controllerClassName;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String controllerClassName, String actionId) {
        this.controllerClassName = controllerClassName;
        this.actionId = actionId;
    }

    public String getControllerClassName() {
        return controllerClassName;
    }

    public String getActionId() {
        return actionId;
    }
}
