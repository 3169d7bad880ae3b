// Stand-in for the platform's form view and form host: opens a form from the metadata with its plug-ins, keeps what a client would be shown.
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import standin.Meta;
import standin.PageCache;

public class IFormView {
    private final FormShowParameter formShowParameter;
    private final IFormView parent;
    private final JSONObject controlDefs;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final List<String> clientCalls = new ArrayList<>();
    private final List<IFormView> shownForms = new ArrayList<>();
    private final IPageCache pageCache = new PageCache();
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private Object returnData;
    private boolean closed;

    /** The host opens a new bill of the form. */
    public static IFormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new IFormView(parameter, null, null);
    }

    /** The host opens the form on a saved bill. */
    public static IFormView open(String formId, Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.EDIT);
        return new IFormView(parameter, pk, null);
    }

    /** The host opens a new bill of the parameter's form, its custom params given as plain JSON values. */
    public static IFormView open(FormShowParameter parameter) {
        return new IFormView(parameter, null, null);
    }

    private IFormView(FormShowParameter parameter, Object pk, IFormView parent) {
        this.formShowParameter = parameter;
        this.parent = parent;
        JSONObject def = Meta.form(parameter.getFormId());
        String entity = def.getString("entity");
        DynamicObject data;
        if (pk != null) {
            data = BusinessDataServiceHelper.loadSingle(pk, entity);
        } else {
            data = entity == null ? new DynamicObject(new DynamicObjectType(parameter.getFormId())) : BusinessDataServiceHelper.newDynamicObject(entity);
            if (data.getDataEntityType().getProperties().containsKey("creator")) {
                data.set("creator", RequestContext.get().getCurrUserId());
            }
        }
        this.model = new IDataModel(data, plugins);
        this.controlDefs = def.containsKey("controls") ? def.getJSONObject("controls") : new JSONObject();
        for (Object className : def.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = Meta.plugin((String) className);
            plugin.setView(this);
            plugins.add(plugin);
        }
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        if (pk == null) {
            for (AbstractFormPlugin plugin : plugins) {
                plugin.afterCreateNewData(e);
            }
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    public IDataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public String getPageId() {
        return pageId;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            controls.put(key, control);
        }
        return (T) control;
    }

    private Control createControl(String key) {
        String def = controlDefs.getString(key);
        if (def != null) {
            String[] kind = def.split(":", 2);
            String arg = kind.length > 1 ? kind[1] : null;
            switch (kind[0]) {
                case "button":
                    return new Button(key, this, arg);
                case "toolbar":
                    List<String> items = new ArrayList<>();
                    for (String item : arg.split(",")) {
                        items.add(item);
                    }
                    return new Toolbar(key, this, items);
                case "map":
                    return new MapControl(key, this);
                case "attachment":
                    return new AttachmentPanel(key, this);
                case "billlist":
                    return new BillList(key, this, arg);
                case "mobilesearch":
                    return new MobileSearch(key, this);
                default:
                    throw new IllegalArgumentException("控件类型不存在: " + def);
            }
        }
        DynamicObjectType type = model.getDataEntity().getDataEntityType();
        DynamicProperty entry = type.findEntryOf(key);
        DynamicProperty field = entry == null ? type.getProperty(key) : entry.getEntryType().getProperty(key);
        if (field.getEntryType() != null) {
            return new EntryGrid(key, this);
        }
        return field.isRef() ? new BasedataEdit(key, this, field) : new Control(key, this);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** Whether the client shows the control; shown unless hidden. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /**
     * This stub only records the message in tips, and download and openUrl below only record the
     * URL, whereas the platform sends each of them to the client to be shown or opened.
     */
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    public void download(String url) {
        downloads.add(url);
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public void openUrl(String url) {
        openedUrls.add(url);
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    /** The calls of control methods on the client, each as key.method[args as JSON]. */
    public List<String> getClientCalls() {
        return clientCalls;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type != IClientViewProxy.class) {
            throw new IllegalArgumentException("服务不存在: " + type.getName());
        }
        IClientViewProxy proxy = (key, methodName, args) -> clientCalls.add(key + "." + methodName + JSON.toJSONString(args));
        return (T) proxy;
    }

    /**
     * Empty in this stub, whereas the platform's updateView pushes the view's changes to the
     * client; here the changes are read straight from the model and the recorded lists.
     */
    public void updateView() {
    }

    /** Shows a child form; custom params reach it as plain JSON values, as between pages. */
    public void showForm(FormShowParameter parameter) {
        String params = JSON.toJSONString(parameter.getCustomParams(), SerializerFeature.DisableCircularReferenceDetect);
        parameter.setCustomParams(JSON.parseObject(params));
        Object pk = parameter instanceof MobileBaseShowParameter ? ((MobileBaseShowParameter) parameter).getPkId() : null;
        shownForms.add(new IFormView(parameter, pk, this));
    }

    /** The child forms shown from this one, in order. */
    public List<IFormView> getShownForms() {
        return shownForms;
    }

    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the form; the parent plug-in named by the close callback gets closedCallBack with the returned data. */
    public void close() {
        closed = true;
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (parent == null || callBack == null) {
            return;
        }
        for (AbstractFormPlugin plugin : parent.plugins) {
            if (plugin.getClass().getName().equals(callBack.getControllerClassName())) {
                plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
