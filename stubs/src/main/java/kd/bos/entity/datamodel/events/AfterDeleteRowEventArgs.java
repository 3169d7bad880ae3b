// Stand-in for the platform's event after an entry row was deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
