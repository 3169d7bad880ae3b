// Stand-in for the platform's toolbar; clickItem is the client's click on one of its items.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<String> items;
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key, IFormView view, List<String> items) {
        super(key, view);
        this.items = items;
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public void clickItem(String itemKey) {
        if (!items.contains(itemKey)) {
            throw new IllegalArgumentException("工具栏" + getKey() + "没有菜单项: " + itemKey);
        }
        for (ItemClickListener listener : listeners) {
            listener.beforeItemClick(new BeforeItemClickEvent(this, itemKey));
        }
        for (ItemClickListener listener : listeners) {
            listener.itemClick(new ItemClickEvent(this, itemKey));
        }
    }
}
