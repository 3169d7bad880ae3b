/*
 * Backs a mobile list of seal applications. Tapping a row opens that bill in form "yrpg_seal_mob"
 * as a read-only floating view. The "yrpg_applyyz" button opens the submission form
 * "yrpg_seal_mobsubmit_mob" for a new application. Typing in the search box refilters the list by
 * number or name. Each opened form carries a close callback tagged with this plugin and with the
 * key of the control that opened it.
 */
package yrpg.yrpg.yz.plugin.modle;

import java.util.EventObject;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;

public class YzMobileListMobFormPlugin extends AbstractMobFormPlugin implements MobileSearchTextChangeListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { "yrpg_applyyz"});
        // The row listener is an anonymous class, so it reaches the view and the plugin name
        // through YzMobileListMobFormPlugin.this.
        this.billListClick("yrpg_billlistap");
        MobileSearch yrpgMobilesearchap =  this.getView().getControl("yrpg_mobilesearchap");
        yrpgMobilesearchap.addMobileSearchTextChangeListener(this);
    }
    private void billListClick(String key) {
        BillList list =  this.getView().getControl(key);
        list.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListRowClickListener.super.listRowClick(evt);
                // The cast assumes the list's primary keys are Long values.
                Long pk = (Long) evt.getCurrentListSelectedRow().getPrimaryKeyValue();
                MobileBaseShowParameter showParameter = new MobileBaseShowParameter();
                showParameter.setPkId(pk);
                showParameter.setFormId("yrpg_seal_mob");
                showParameter.setCaption("印章申请单");
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setStatus(OperationStatus.VIEW);
                // Tagged with the list key "yrpg_billlistap", while the button path below uses
                // "yrpg_applyyz", so a close handler can tell the two apart.
                showParameter.setCloseCallBack(new CloseCallBack(YzMobileListMobFormPlugin.this.getPluginName(), key));
                YzMobileListMobFormPlugin.this.getView().showForm(showParameter);
            }
        });
    }
    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // 我要申请
        if (key.equals("yrpg_applyyz")) {
            MobileBaseShowParameter showParameter = new MobileBaseShowParameter();
            // No primary key or status is set here, unlike the row path, so no existing bill is
            // named for the form to load.
            showParameter.setFormId("yrpg_seal_mobsubmit_mob");
            showParameter.setCaption("印章申请单");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCloseCallBack(new CloseCallBack(this.getPluginName(), key));
            this.getView().showForm(showParameter);
        }
    }
    @Override
    public void click(MobileSearchTextChangeEvent event) {
        MobileSearch search = (MobileSearch)event.getSource();
        // 获取输入的搜索文本信息
        String searchText = search.getText();
        // 按编号或名称过滤列表
        BillList billList = this.getControl("yrpg_billlistap");
        // A fresh FilterParameter each time replaces the previous search filter instead of
        // stacking on it.
        FilterParameter filterParameter = new FilterParameter();
        // The text is wrapped in "%" for a substring match, so "A1" matches "XA1Y"; empty text
        // gives "%%", which matches any non-null value.
        QFilter numberFilter = new QFilter("number", "like", "%" + searchText + "%");
        QFilter nameFilter = new QFilter("name", "like", "%" + searchText + "%");
        filterParameter.setFilter(numberFilter.or(nameFilter));
        billList.setFilterParameter(filterParameter);
        // Refresh makes the list query again with the new filter.
        billList.refresh();
    }
    
}
