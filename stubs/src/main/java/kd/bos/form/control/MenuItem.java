// Stand-in for the platform's menu item, a kind of button as on the mobile form.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class MenuItem extends Button {

    public MenuItem(String key, IFormView view, String operationKey) {
        super(key, view, operationKey);
    }
}
