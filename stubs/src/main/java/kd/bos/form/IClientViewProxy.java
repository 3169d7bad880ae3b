// Stand-in for the platform's proxy that calls a method of a control on the client.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
