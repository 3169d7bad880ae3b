package yrpg.yrpg.yz.plugin.work;

import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 用印申请流程插件，YycsFormPlugin 与 YycsMobFormPlugin 以它的名字取日志
 */
public class YycsWorkPlugin implements IWorkflowPlugin {
}
