// Stand-in for the platform's mobile search box; typeText is the client typing.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {
    private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();
    private String text = "";

    public MobileSearch(String key, IFormView view) {
        super(key, view);
    }

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    public String getText() {
        return text;
    }

    public void typeText(String text) {
        this.text = text;
        for (MobileSearchTextChangeListener listener : listeners) {
            listener.click(new MobileSearchTextChangeEvent(this));
        }
    }
}
