/*
 * Drives the mobile forms through the form host. The forms are the yrpg_seal_mob view form, the
 * yrpg_seal_mobsubmit_mob submit form and the mobile lists. Each test opens a form, sets model
 * values or clicks controls, and then checks model values, visibility, tips, the child forms
 * shown, client calls or opened URLs. bill() builds stored seal bills with numbered rows. last()
 * picks the most recently shown child form. Tests whose forms fill in a creator first call user(),
 * which sets the current user.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;


/** Jobs 12 and 14 to 25: the mobile forms and lists through the form host. */
class MobileJobsTest extends JobTest {
    /**
     * VIEW is the read-only mobile form bound to a stored bill. SUBMIT is the blank mobile entry
     * form.
     */
    private static final String VIEW = "yrpg_seal_mob";
    private static final String SUBMIT = "yrpg_seal_mobsubmit_mob";

    /** A saved seal bill with one row per unit, take code "Q" and use code "Y" plus the row index. */
    private static DynamicObject bill(DynamicObject... units) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("yrpg_seal");
        for (int i = 0; i < units.length; i++) {
            DynamicObject row = bill.getDynamicObjectCollection("yrpg_entryentity").addNew();
            row.set("yrpg_ssdwk", units[i]);
            // The codes carry the row index, so row 1 gets "Q1" and "Y1". Later asserts use these
            // codes to tell which row's data came back.
            row.set("yrpg_qhzm", "Q" + i);
            row.set("yrpg_yym", "Y" + i);
        }
        // Saving gives the bill its primary key, which IFormView.open(VIEW, pk) needs to load it.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static IFormView last(IFormView view) {
        // At least one form must have been shown; otherwise get(-1) throws.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    @Test
    void job12CompanyNameIsCopied() {
        DynamicObject org = save("bos_org", "name", "总公司");
        IFormView view = IFormView.open("yrpg_dwlist_mob");
        // The base data field is set by primary key. The form then copies the organisation's name
        // into yrpg_companycopy.
        view.getModel().setValue("yrpg_company", org.getPkValue());
        assertEquals("总公司", view.getModel().getValue("yrpg_companycopy"));
        view.getModel().setValue("yrpg_company", null);
        // Clearing the company writes an empty string into the copy, not null.
        assertEquals("", view.getModel().getValue("yrpg_companycopy"));
    }

    @Test
    void job14MobileListPullsAllSeals() {
        // The list is pulled twice from two freshly opened forms. The count check below therefore
        // covers a repeated pull.
        IFormView.open("yrpg_dw_moblist").<Toolbar>getControl("toolbarap").clickItem("yrpg_yzlist");
        IFormView.open("yrpg_dw_moblist").<Toolbar>getControl("toolbarap").clickItem("yrpg_yzlist");
        DynamicObject[] dws = BusinessDataServiceHelper.load("yrpg_dw", "id", new QFilter[]{new QFilter("number", "=", "2")});
        assertEquals(3, BusinessDataServiceHelper.load("yrpg_dw", "id", null).length);
        assertEquals("合同专用章", dws[0].getString("yrpg_yzname"));
        assertEquals("1002", dws[0].getString("yrpg_yzid"));
        // enable and status are joined into one string: "1" and "C" give "1C".
        assertEquals("1C", dws[0].getString("enable") + dws[0].getString("status"));
    }

    @Test
    void job15DownloadOpensLinksOrShowsError() {
        // The apply holds one file, which the service names 0.pdf.
        String applyId = apply("%PDF-A".getBytes());
        IFormView view = IFormView.open(VIEW, save("yrpg_seal", "yrpg_applyid", applyId).getPkValue());
        view.getControl("yrpg_download").click();
        assertEquals("yrpg_document_record", last(view).getFormShowParameter().getFormId());
        List<?> files = (List<?>) last(view).getFormShowParameter().getCustomParam("files");
        assertEquals(1, files.size());
        String link = files.get(0).toString();
        // Each entry reads "name: link". The prefix "0.pdf: " is 7 characters long, so
        // substring(7) leaves the link, and fetching it returns the uploaded bytes.
        assertTrue(link.startsWith("0.pdf: "));
        assertEquals("%PDF-A", HttpUtil.get(link.substring(7)));
        // The applyId "404" gives the tip "申请不存在", and no record form is opened.
        IFormView bad = IFormView.open(VIEW, save("yrpg_seal", "yrpg_applyid", "404").getPkValue());
        bad.getControl("yrpg_download").click();
        assertEquals(Arrays.asList("申请不存在"), bad.getTips());
        assertTrue(bad.getShownForms().isEmpty());
    }

    @Test
    void job16LinkOpensAddressAfterFirstColon() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("yrpg_document_record");
        parameter.getCustomParams().put("files", Arrays.asList("a.pdf:http://h/f?x=1:2", "files/b.pdf"));
        IFormView view = IFormView.open(parameter);
        EntryGrid grid = view.getControl("yrpg_entryentity");
        // Rows are clicked in reverse, 1 then 0. The order of opened URLs shows that each click
        // opens its own row.
        grid.clickHyperLink(1);
        grid.clickHyperLink(0);
        assertEquals(Arrays.asList("files/b.pdf", "http://h/f?x=1:2"), view.getOpenedUrls());
    }

    @Test
    void job17SupplementOpensSelectedRows() {
        DynamicObject unit = save("yrpg_dwlist", "name", "U");
        IFormView view = IFormView.open(VIEW, bill(unit, unit).getPkValue());
        Control button = view.getControl("yrpg_bqbuton");
        // With no row selected, the click throws "请先选择分录行" and opens nothing.
        assertEquals("请先选择分录行", assertThrows(KDBizException.class, button::click).getMessage());
        view.<EntryGrid>getControl("yrpg_entryentity").selectRows(1);
        button.click();
        assertEquals("yrpg_bqmodle", last(view).getFormShowParameter().getFormId());
        List<?> entry = (List<?>) last(view).getFormShowParameter().getCustomParam("entry");
        assertEquals(1, entry.size());
        // Only row 1 was selected, and its take code "Q1" shows that the passed entry is that
        // row's data.
        assertEquals("Q1", ((Map<?, ?>) entry.get(0)).get("yrpg_qhzm"));
    }

    @Test
    void job18DialogFillsRowsAndReturnsThem() {
        DynamicObject unit = save("yrpg_dwlist", "name", "U");
        // Row 0 has a null unit and row 1 has unit U. Both rows are selected.
        IFormView view = IFormView.open(VIEW, bill(null, unit).getPkValue());
        view.<EntryGrid>getControl("yrpg_entryentity").selectRows(0, 1);
        view.getControl("yrpg_bqbuton").click();
        IDataModel dialog = last(view).getModel();
        assertEquals(2, dialog.getEntryEntity("yrpg_entryentity").size());
        // The dialog row 1 shows unit U and use code "Y1", copied from row 1 of the bill.
        assertEquals("U", ((DynamicObject) dialog.getValue("yrpg_ssdwkbq", 1)).getString("name"));
        assertEquals("Y1", dialog.getValue("yrpg_yymbq", 1));
        // The count is typed as the string "2" on dialog row 1. It comes back on the bill as the
        // number 2.
        dialog.setValue("yrpg_yycsbq", "2", 1);
        last(view).getControl("btnok").click();
        DynamicObject added = view.getModel().getEntryEntity("yrpg_entryentitybq").get(0);
        // The first added supplement row carries row 1's take code "Q1", not that of row 0, whose
        // unit is null.
        assertEquals("Q1", added.getString("yrpg_qhzmone"));
        assertEquals(2, added.get("yrpg_yycsone"));
    }

    @Test
    void job19ReturnedRowsVoidEarlierOnesAndAreSaved() {
        DynamicObject unit = save("yrpg_dwlist", "name", "U");
        DynamicObject bill = bill(unit);
        // A supplement row for the same unit already exists, so the new one returned later must
        // void it.
        bill.getDynamicObjectCollection("yrpg_entryentitybq").addNew().set("yrpg_ssdwone", unit);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        IFormView view = IFormView.open(VIEW, bill.getPkValue());
        view.<EntryGrid>getControl("yrpg_entryentity").selectRows(0);
        view.getControl("yrpg_bqbuton").click();
        last(view).getControl("btncancel").click();
        // Cancelling the dialog leaves yrpg_isbq empty.
        assertEquals("", view.getModel().getValue("yrpg_isbq"));
        view.getControl("yrpg_bqbuton").click();
        last(view).getControl("btnok").click();
        // The bill is reloaded from storage, so the asserts show that the form saved the result,
        // not only that it changed the model.
        DynamicObject stored = reload(bill);
        // The main row whose unit was supplemented is marked voided, "1".
        assertEquals("1", stored.getDynamicObjectCollection("yrpg_entryentity").get(0).getString("yrpg_sfzf"));
        DynamicObjectCollection bq = stored.getDynamicObjectCollection("yrpg_entryentitybq");
        // The earlier supplement row is now "1" (voided) and the new one "0", which reads as "10"
        // when joined.
        assertEquals("10", bq.get(0).getString("yrpg_sfzfone") + bq.get(1).getString("yrpg_sfzfone"));
        assertEquals(unit.getPkValue(), bq.get(1).getDynamicObject("yrpg_ssdwone").getPkValue());
        // The new supplement row starts with a count of 0 in yrpg_qfzcsone.
        assertEquals(0, bq.get(1).get("yrpg_qfzcsone"));
    }

    @Test
    void job20AddressGoesToClientMapAndPickFillsFields() {
        user();
        IFormView view = IFormView.open(SUBMIT);
        // The address is entered with spaces around it. The client call carries it trimmed, as
        // "上海市".
        view.getModel().setValue("yrpg_select_address", " 上海市 ");
        view.getControl("yrpg_selectbuton").click();
        assertEquals(Arrays.asList("yrpg_mapcontrolap.selectAddress[{\"detailAddress\":\"上海市\"}]"), view.getClientCalls());
        Map<String, Object> point = new HashMap<>();
        point.put("address", "上海市浦东新区");
        point.put("longitude", new BigDecimal("121.5"));
        point.put("latitude", new BigDecimal("31.2"));
        // The mobile map control reports a flat point with address, longitude and latitude keys,
        // which go to yrpg_wjaddress, yrpg_lng and yrpg_lat.
        view.<MapControl>getControl("yrpg_mapcontrolap").selectPoint(point);
        assertEquals("上海市浦东新区", view.getModel().getValue("yrpg_wjaddress"));
        assertEquals(new BigDecimal("121.5"), view.getModel().getValue("yrpg_lng"));
        assertEquals(new BigDecimal("31.2"), view.getModel().getValue("yrpg_lat"));
    }

    @Test
    void job21BorrowingHoursAndApproverFields() {
        user();
        IFormView view = IFormView.open(SUBMIT);
        IDataModel model = view.getModel();
        // The department-leader approver field starts hidden.
        assertFalse(view.isVisible("yrpg_department_leaders"));
        model.setValue("yrpg_ksrq", new Date(0));
        // 91800000 ms is 25.5 hours. The borrowing length counts whole hours, so it is 25.
        model.setValue("yrpg_jsrq", new Date(91800000));
        assertEquals(25, model.getValue("yrpg_wjsc"));
        // The start is now 1 ms after the end, so the length drops to 0 and the date tip is shown.
        model.setValue("yrpg_ksrq", new Date(91800001));
        assertEquals(0, model.getValue("yrpg_wjsc"));
        assertEquals(Arrays.asList("外借开始日期不能大于结束日期!"), view.getTips());
        model.createNewEntryRow("yrpg_entryentity");
        model.createNewEntryRow("yrpg_entryentity");
        // Row 1 gets a unit of type "1". Units are set by primary key.
        model.setValue("yrpg_ssdwk", save("yrpg_dwlist", "yrpg_yztype", "1").getPkValue(), 1);
        model.setValue("yrpg_sfyzsp", "1");
        model.setValue("yrpg_sstx", "1");
        model.setValue("yrpg_wjlbyxx", "1");
        // A type "2" unit on row 0 sets yrpg_fddbr to "0". Together with the three flags just set,
        // this shows the legal-representative and legal-supervision fields and hides the financial
        // and infrastructure ones.
        model.setValue("yrpg_ssdwk", save("yrpg_dwlist", "yrpg_yztype", "2").getPkValue(), 0);
        assertEquals("0", model.getValue("yrpg_fddbr"));
        assertTrue(view.isVisible("yrpg_legal_representative") && view.isVisible("yrpg_legalsupervision"));
        assertFalse(view.isVisible("yrpg_financial") || view.isVisible("yrpg_infrastructure"));
        model.setValue("yrpg_whetherzhang", true);
        // Deleting the type "2" row hides the legal-representative field and shows the
        // department-leader field.
        model.deleteEntryRow("yrpg_entryentity", 0);
        assertFalse(view.isVisible("yrpg_legal_representative"));
        assertTrue(view.isVisible("yrpg_department_leaders"));
        // Once the last row is deleted, yrpg_whetherzhang is reset to false.
        model.deleteEntryRow("yrpg_entryentity", 0);
        assertEquals(false, model.getValue("yrpg_whetherzhang"));
    }

    @Test
    void job22ViewFormShowsApproversOfBoundBill() {
        // These stored values drive the approver fields: fddbr "0", sfyzsp "1", sstx "0" and
        // wjlbnx "3". The result is legal representative, department leaders and financial
        // visible, and infrastructure and legal supervision hidden.
        DynamicObject bill = save("yrpg_seal", "yrpg_fddbr", "0", "yrpg_sfyzsp", "1", "yrpg_sstx", "0", "yrpg_wjlbnx", "3");
        IFormView view = IFormView.open(VIEW, bill.getPkValue());
        assertTrue(view.isVisible("yrpg_legal_representative") && view.isVisible("yrpg_department_leaders"));
        assertTrue(view.isVisible("yrpg_financial"));
        assertFalse(view.isVisible("yrpg_infrastructure") || view.isVisible("yrpg_legalsupervision"));
    }

    @Test
    void job23NewBillTakesCreatorAndPanelFollowsSupplements() {
        DynamicObject user = user();
        IFormView view = IFormView.open(SUBMIT);
        assertFalse(view.isVisible("yrpg_flexpanelap1"));
        IDataModel model = view.getModel();
        // A blank submit form takes the current user as yrpg_yyzy and that user's first department
        // entry as yrpg_department.
        assertEquals(user.getPkValue(), ((DynamicObject) model.getValue("yrpg_yyzy")).getPkValue());
        Object dept = user.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt").getPkValue();
        assertEquals(dept, ((DynamicObject) model.getValue("yrpg_department")).getPkValue());
        DynamicObject bill = bill();
        // A stored bill with no supplement rows keeps yrpg_flexpanelap1 hidden on the view form.
        // One supplement row is enough to show it.
        assertFalse(IFormView.open(VIEW, bill.getPkValue()).isVisible("yrpg_flexpanelap1"));
        bill.getDynamicObjectCollection("yrpg_entryentitybq").addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertTrue(IFormView.open(VIEW, bill.getPkValue()).isVisible("yrpg_flexpanelap1"));
    }

    @Test
    void job24PickerListsOnlyAuditedEnabledCommissioners() {
        user();
        save("bos_user", "number", "U2");
        save("bos_user", "number", "U3");
        // Commissioners are matched to users by number. Only U1 is both audited, status "C", and
        // enabled, "1". U2 has status "A", and U3 is disabled.
        save("yrpg_commissioner", "number", "U1", "status", "C", "enable", "1");
        save("yrpg_commissioner", "number", "U2", "status", "A", "enable", "1");
        save("yrpg_commissioner", "number", "U3", "status", "C", "enable", "0");
        List<DynamicObject> rows = IFormView.open(SUBMIT).<BasedataEdit>getControl("yrpg_yyzy").openF7();
        assertEquals(1, rows.size());
        assertEquals("U1", rows.get(0).getString("number"));
    }

    @Test
    void job25ListOpensBillsAndFiltersBySearch() {
        user();
        DynamicObject first = save("yrpg_seal", "number", "YZ-001", "name", "公章申请");
        save("yrpg_seal", "number", "YZ-002", "name", "合同章申请");
        IFormView view = IFormView.open("yrpg_seal_moblist");
        BillList list = view.getControl("yrpg_billlistap");
        // Typing "001" matches by bill number. The next search, "合同", matches by name.
        view.<MobileSearch>getControl("yrpg_mobilesearchap").typeText("001");
        assertEquals(1, list.getRows().size());
        assertEquals(first.getPkValue(), list.getRows().get(0).getPkValue());
        view.<MobileSearch>getControl("yrpg_mobilesearchap").typeText("合同");
        assertEquals(1, list.getRows().size());
        assertEquals("YZ-002", list.getRows().get(0).getString("number"));
        // Clicking a row opens VIEW in VIEW status, loaded with that row's bill.
        list.clickRow(first.getPkValue());
        assertEquals(VIEW, last(view).getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, last(view).getFormShowParameter().getStatus());
        assertEquals("YZ-001", last(view).getModel().getValue("number"));
        // The apply button opens a blank submit form.
        view.getControl("yrpg_applyyz").click();
        assertEquals(SUBMIT, last(view).getFormShowParameter().getFormId());
    }
}
