// Stand-in for the platform's states of an opened bill.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
