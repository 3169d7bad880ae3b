// Stand-in for the platform's mobile search text change; its source is the search box.
package kd.bos.form.control.events;

import java.util.EventObject;

public class MobileSearchTextChangeEvent extends EventObject {

    public MobileSearchTextChangeEvent(Object source) {
        super(source);
    }
}
