// Stand-in for the platform's map pick: the point as the client sends it.
package kd.bos.ext.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class MapSelectEvent extends EventObject {
    private final Map<String, Object> point;

    public MapSelectEvent(Object source, Map<String, Object> point) {
        super(source);
        this.point = point;
    }

    public Map<String, Object> getPoint() {
        return point;
    }
}
