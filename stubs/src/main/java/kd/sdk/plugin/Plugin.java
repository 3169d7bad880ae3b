// Stand-in for the platform's marker of a plug-in class.
package kd.sdk.plugin;

public interface Plugin {
}
