/*
 * Fills and adjusts the form from platform events. New data gets the creator in yrpg_yyzy and the
 * creator's first department in yrpg_department. After binding, the yrpg_advconap1 panel shows
 * only when the yrpg_entryentitybq entry has rows. A pick on the map control writes the chosen
 * address and coordinates into the form. A static helper writes two code values onto the entry
 * rows whose linked yrpg_dwlist record carries a given seal id.
 */
package yrpg.yrpg.yz.plugin.form;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.armor.core.util.StringUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.MapControl;
import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import yrpg.yrpg.yz.plugin.work.YycsWorkPlugin;

public class YycsFormPlugin extends AbstractFormPlugin implements MapSelectListener {
    private static Log logger = LogFactory.getLog(YycsWorkPlugin.class);
    private static final String SEAL = "yrpg_seal";
    private static final String DWLIST = "yrpg_dwlist";
    private static final String BOS_ORG = "bos_org";

    /**
     * The map control and the main toolbar both get this instance as listener, so select and
     * itemClick only fire once this has run.
     */
    public void registerListener(EventObject e) {
        addClickListeners("yrpg_mapcontrolap");
        MapControl mapControl = this.getControl("yrpg_mapcontrolap");
        mapControl.addSelectListener(this);
        Toolbar tbmain = this.getControl("tbmain");
        tbmain.addItemClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        DynamicObjectCollection yrpgEntryentitybq = this.getModel().getEntryEntity("yrpg_entryentitybq");
        // The panel's visibility follows the data on every bind: zero rows hide it, and one or
        // more rows show it again.
        if (yrpgEntryentitybq.size() == 0) {
            getView().setVisible(false, new String[]{"yrpg_advconap1"});
        } else {
            getView().setVisible(true, new String[]{"yrpg_advconap1"});
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {

        DynamicObject creator = (DynamicObject) this.getModel().getValue("creator");
        this.getModel().setValue("yrpg_yyzy", creator.getPkValue());
        // The full bos_user record is loaded by the creator's primary key so that its entryentity
        // department rows can be read.
        DynamicObject creatorBill = BusinessDataServiceHelper.loadSingle(creator.getPkValue(), "bos_user");
        DynamicObjectCollection dpts = creatorBill.getDynamicObjectCollection("entryentity");
        // Only the first department row is used, and a user with no department rows leaves
        // yrpg_department unset.
        if (dpts.size() > 0) {
            DynamicObject dpt = dpts.get(0);
            DynamicObject bosDpt = dpt.getDynamicObject("dpt");
            this.getModel().setValue("yrpg_department", bosDpt.getPkValue());
        }
    }


    @Override
    public void select(MapSelectEvent evt) {
        Map<String, Object> map = evt.getPoint();
        Map point = (Map) map.get("point");
        // The event map nests the coordinates under point, where lng and lat arrive as BigDecimal
        // and are stored as doubles.
        double lng = ((BigDecimal) point.get("lng")).doubleValue();
        double lat = ((BigDecimal) point.get("lat")).doubleValue();
        String address = (String) map.get("address");
        this.getModel().setValue("yrpg_wjaddress", address);
        this.getModel().setValue("yrpg_lng", lng);
        this.getModel().setValue("yrpg_lat", lat);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    /**
     * Each row's yrpg_ssdwk reference is resolved through yrpg_dwlist to its yrpg_yzid, with one
     * query per row. Only rows whose seal id equals sealId get yrpg_qhzm set to takeCode and
     * yrpg_yym set to safeCode. Rows whose yrpg_dwlist record is not found are skipped.
     */
    private static void fillField(DynamicObjectCollection yrpgEntryentities, String sealId, String takeCode, String safeCode) {
        for (DynamicObject yrpgEntryentity : yrpgEntryentities) {
            Object id = yrpgEntryentity.getDynamicObject("yrpg_ssdwk").getPkValue();
            DynamicObject dwlist = QueryServiceHelper.queryOne(DWLIST, "yrpg_yzid", new QFilter[]{new QFilter("id", "=", id)});
            if (dwlist == null) {
                continue;
            }
            String entrySealId = dwlist.getString("yrpg_yzid");
            if (!StringUtil.equals(sealId, entrySealId)) {
                continue;
            }
            yrpgEntryentity.set("yrpg_qhzm", takeCode);
            yrpgEntryentity.set("yrpg_yym", safeCode);
        }
    }


}
