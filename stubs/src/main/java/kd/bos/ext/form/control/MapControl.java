// Stand-in for the platform's map control; selectPoint is the client sending a picked point.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    private final List<MapSelectListener> listeners = new ArrayList<>();

    public MapControl(String key, IFormView view) {
        super(key, view);
    }

    public void addSelectListener(MapSelectListener listener) {
        listeners.add(listener);
    }

    public void selectPoint(Map<String, Object> point) {
        for (MapSelectListener listener : listeners) {
            listener.select(new MapSelectEvent(this, point));
        }
    }
}
