// Stand-in for the platform's parameters of a list or picker.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private int f7Style;

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }
}
