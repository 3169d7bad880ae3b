// Stand-in for the platform's event before a toolbar item click.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends ItemClickEvent {

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source, itemKey);
    }
}
