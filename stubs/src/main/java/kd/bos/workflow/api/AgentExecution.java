// Stand-in for the workflow engine's view of a running step.
package kd.bos.workflow.api;

public interface AgentExecution {
    String getBusinessKey();
}
