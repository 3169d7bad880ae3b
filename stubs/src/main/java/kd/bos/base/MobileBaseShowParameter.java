// Stand-in for the platform's parameters of a mobile bill form to show, new or on a saved bill.
package kd.bos.base;

import kd.bos.form.MobileFormShowParameter;

public class MobileBaseShowParameter extends MobileFormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
