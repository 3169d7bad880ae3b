// Stand-in for the platform's parameters of a mobile form to show.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
