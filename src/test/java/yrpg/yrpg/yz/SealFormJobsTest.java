/*
 * Drives the PC yrpg_seal form through the form host. It covers attachment download, the
 * supplement modal and the rows it returns, borrowing hours, approver visibility, creator defaults
 * and map picks, the commissioner picker, and the attachment size check on submit. newBill sets
 * the current user and opens a blank form. billOf stores a bill with one row per unit, named after
 * that unit. supplement selects rows and clicks the toolbar item. shown reads five approver fields
 * in a fixed order. Results are read from the form model, from the host's tips, downloads and
 * shown forms, or from the reloaded bill.
 */
package yrpg.yrpg.yz;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.MapControl;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.Test;


class SealFormJobsTest extends JobTest {

    private static IFormView newBill(DynamicObject user) {
        // The current user is set before opening, so the new form sees this user when it fills its
        // defaults.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
        return IFormView.open("yrpg_seal");
    }

    private static IFormView newBill() {
        // This bos_user has no department entry.
        return newBill(save("bos_user", "number", "u0"));
    }

    private static IFormView download(String applyId) {
        IFormView view = newBill();
        // Clicking yrpg_download fetches the files of whatever applyId is in the model at that
        // moment.
        view.getModel().setValue("yrpg_applyid", applyId);
        view.getControl("yrpg_download").click();
        return view;
    }

    @Test
    void downloadGivesOneDownloadPerFileAndStopsAtAnErrorReply() {
        byte[] pdf = "%PDF-1.4 a".getBytes();
        // An apply with two PDF files gives exactly two downloads.
        assertEquals(2, download(apply(pdf, pdf)).getDownloads().size());
        // The first file's body is a JSON reply with status 1. Its message becomes the tip, and no
        // download is produced, not even for the valid second file.
        IFormView failed = download(apply("{\"status\":1,\"message\":\"水印失败\"}".getBytes(), pdf));
        assertEquals(asList("水印失败"), failed.getTips());
        assertTrue(failed.getDownloads().isEmpty());
        // An empty applyId produces neither downloads nor tips.
        IFormView empty = download("");
        assertTrue(empty.getDownloads().isEmpty() && empty.getTips().isEmpty());
    }

    private static IFormView billOf(DynamicObject... units) {
        DynamicObject bill = save("yrpg_seal", "number", "S-1");
        for (DynamicObject unit : units) {
            DynamicObject row = bill.getDynamicObjectCollection("yrpg_entryentity").addNew();
            row.set("yrpg_ssdwk", unit);
            // Codes are built from the unit's name, so two rows with the same unit get the same
            // codes, for example "T-A" and "Y-A".
            row.set("yrpg_qhzm", "T-" + unit.getString("name"));
            row.set("yrpg_yym", "Y-" + unit.getString("name"));
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return IFormView.open("yrpg_seal", bill.getPkValue());
    }

    private static IFormView supplement(IFormView view, int... rows) {
        ((EntryGrid) view.getControl("yrpg_entryentity")).selectRows(rows);
        ((Toolbar) view.getControl("tbmain")).clickItem("yrpg_bqbuton");
        // The first shown form is returned. Each test calls this only once per view, so it is the
        // modal just opened.
        return view.getShownForms().get(0);
    }

    private static List<String> col(Collection<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    private static List<Boolean> shown(IFormView view) {
        // The order is leader, base, financial, law, legal representative. The list asserts below
        // depend on it.
        return asList(view.isVisible("yrpg_leaderpern"), view.isVisible("yrpg_basepern"), view.isVisible("yrpg_financialpern"),
                view.isVisible("yrpg_lawpern"), view.isVisible("yrpg_lawreprepern"));
    }

    @Test
    void supplementOpensTheModalWithTheSelectedRows() {
        DynamicObject b = save("yrpg_dwlist", "name", "B");
        IFormView view = billOf(save("yrpg_dwlist", "name", "A"), b);
        // With no rows selected, the toolbar click throws before any modal is shown.
        assertEquals("请先选择分录行", assertThrows(KDBizException.class, () -> supplement(view)).getMessage());
        IFormView modal = supplement(view, 1);
        assertEquals("yrpg_bq", modal.getFormShowParameter().getFormId());
        List<?> entry = (List<?>) modal.getFormShowParameter().getCustomParam("entry");
        assertEquals(1, entry.size());
        // The passed row's yrpg_ssdwk is a map carrying the unit's id. It is compared as a string
        // with B's primary key.
        assertEquals(b.getPkValue().toString(), ((Map<?, ?>) ((Map<?, ?>) entry.get(0)).get("yrpg_ssdwk")).get("id").toString());
    }

    @Test
    void modalFillsOneRowPerPassedRowAndCancelChangesNothing() {
        IFormView view = billOf(save("yrpg_dwlist", "name", "A"));
        IFormView modal = supplement(view, 0);
        DynamicObject row = modal.getModel().getEntryEntity("yrpg_entryentity").get(0);
        assertEquals("A", row.getDynamicObject("yrpg_ssdwkbq").getString("name"));
        // The modal copies the take and use codes into yrpg_qhzmbq and yrpg_yymbq.
        assertEquals(asList("T-A", "Y-A"), asList(row.getString("yrpg_qhzmbq"), row.getString("yrpg_yymbq")));
        modal.getControl("btncancel").click();
        assertTrue(modal.isClosed() && view.getModel().getEntryEntity("yrpg_entryentitybq").isEmpty());
        // After cancel, the bill's row keeps an empty voided flag.
        assertEquals(asList(""), col(view.getModel().getEntryEntity("yrpg_entryentity"), "yrpg_sfzf"));
    }

    @Test
    void okVoidsEarlierRowsOfTheReturnedUnitsAndSavesOneNewRowEach() {
        DynamicObject a = save("yrpg_dwlist", "name", "A");
        // The rows are A, A and B, plus a fourth row with no unit added at 770. An earlier
        // supplement row for A also exists.
        IFormView view = billOf(a, a, save("yrpg_dwlist", "name", "B"));
        view.getModel().getEntryEntity("yrpg_entryentitybq").addNew().set("yrpg_ssdwone", a);
        view.getModel().getEntryEntity("yrpg_entryentity").addNew();
        IFormView modal = supplement(view, 0, 1);
        // Only the second returned row gets a count, typed as "3".
        modal.getModel().setValue("yrpg_yycsbq", "3", 1);
        modal.getControl("btnok").click();
        DynamicObject bill = reload(view.getModel().getDataEntity());
        // Both A rows are voided. The B row and the unit-less row stay empty, because they were
        // neither selected nor share a returned unit.
        assertEquals(asList("1", "1", "", ""), col(bill.getDynamicObjectCollection("yrpg_entryentity"), "yrpg_sfzf"));
        DynamicObjectCollection bq = bill.getDynamicObjectCollection("yrpg_entryentitybq");
        // There are three supplement rows: the earlier A row, plus one new row for each of the two
        // returned rows. Both returned rows are for A, so the first new row is voided by the
        // second, giving "1", "1", "0".
        assertEquals(asList("1", "1", "0"), col(bq, "yrpg_sfzfone"));
        // Only the surviving new row carries the typed count of 3, and the others read "0".
        assertEquals(asList("0", "0", "3"), col(bq, "yrpg_yycsone"));
        assertEquals(asList("0", "0", "0"), col(bq, "yrpg_qfzcsone"));
        // The surviving row copies row 1's codes, "T-A" and "Y-A", and unit A.
        assertEquals(asList("T-A", "Y-A", a.getPkValue()), asList(bq.get(2).getString("yrpg_qhzmone"),
                bq.get(2).getString("yrpg_yymone"), bq.get(2).getDynamicObject("yrpg_ssdwone").getPkValue()));
    }

    @Test
    void borrowingLengthInWholeHoursAndAnEndBeforeTheStartClearsIt() {
        IFormView view = newBill();
        IDataModel model = view.getModel();
        model.setValue("yrpg_ksrq", new Date(0));
        // The end time is 29.5 hours after the start.
        model.setValue("yrpg_jsrq", new Date((29 * 60 + 30) * 60000L));
        // The length counts whole hours, so 29.5 gives 29.
        assertEquals(29, model.getValue("yrpg_wjsc"));
        // A start at 30 hours lies after the end at 29.5 hours, so the length drops to 0 and the
        // tip appears.
        model.setValue("yrpg_ksrq", new Date(30 * 3600000L));
        assertEquals(0, model.getValue("yrpg_wjsc"));
        assertEquals(asList("外借开始日期不能大于结束日期!"), view.getTips());
    }

    @Test
    void approverFieldsFollowTheUnitTypesTheRulesAndDeletedRows() {
        IFormView view = newBill();
        IDataModel model = view.getModel();
        // A blank bill shows no approver field.
        assertEquals(asList(false, false, false, false, false), shown(view));
        model.createNewEntryRow("yrpg_entryentity");
        model.setValue("yrpg_ssdwk", save("yrpg_dwlist", "yrpg_yztype", "1"), 0);
        model.setValue("yrpg_sfyzsp", "1");
        model.setValue("yrpg_sstx", "0");
        model.setValue("yrpg_wjlbnx", "3");
        // A type "1" unit with sfyzsp "1", sstx "0" and wjlbnx "3" shows the leader and financial
        // fields.
        assertEquals(asList(true, false, true, false, false), shown(view));
        model.createNewEntryRow("yrpg_entryentity");
        model.setValue("yrpg_ssdwk", save("yrpg_dwlist", "yrpg_yztype", "2"), 1);
        // Adding a type "2" unit sets yrpg_fddbr to "0".
        assertEquals("0", model.getValue("yrpg_fddbr"));
        model.setValue("yrpg_ssdwk", save("yrpg_dwlist", "yrpg_yztype", "0"), 1);
        // With the second unit changed to type "0", the legal-representative field is shown as
        // well.
        assertEquals(asList(true, false, true, false, true), shown(view));
        model.setValue("yrpg_sfwj", "1");
        // Setting yrpg_sfwj to "1" hides all five fields, whatever the other values are.
        assertEquals(asList(false, false, false, false, false), shown(view));
        model.setValue("yrpg_sfwj", "0");
        model.deleteEntryRow("yrpg_entryentity", 1);
        // Deleting the second row leaves only the type "1" unit. yrpg_fddbr returns to "1", and
        // the legal-representative field is hidden again.
        assertEquals("1", model.getValue("yrpg_fddbr"));
        assertEquals(asList(true, false, true, false, false), shown(view));
        model.setValue("yrpg_whetherzhang", true);
        model.deleteEntryRow("yrpg_entryentity", 0);
        // Deleting the last row resets yrpg_whetherzhang to false.
        assertEquals(false, model.getValue("yrpg_whetherzhang"));
    }

    @Test
    void savedBillShowsTheApproversOfItsStoredValues() {
        DynamicObject bill = save("yrpg_seal", "yrpg_fddbr", "0", "yrpg_sfyzsp", "1", "yrpg_sstx", "1", "yrpg_wjlbyxx", "1");
        // The stored values fddbr "0", sfyzsp "1", sstx "1" and wjlbyxx "1" show the leader, law
        // and legal-representative fields.
        assertEquals(asList(true, false, false, true, true), shown(IFormView.open("yrpg_seal", bill.getPkValue())));
    }

    @Test
    void newBillTakesCreatorAndDepartmentAndAMapPick() {
        DynamicObject user = user();
        DynamicObject org = user.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt");
        IFormView view = IFormView.open("yrpg_seal");
        // yrpg_advconap1 starts hidden on a new bill with no supplement rows.
        assertFalse(view.isVisible("yrpg_advconap1"));
        Map<String, Object> point = new HashMap<>();
        point.put("lng", new BigDecimal("113.26"));
        point.put("lat", new BigDecimal("23.13"));
        Map<String, Object> pick = new HashMap<>();
        // The PC map pick nests lng and lat inside a point map, next to the address. The mobile
        // test uses flat longitude and latitude keys instead.
        pick.put("point", point);
        pick.put("address", "X");
        ((MapControl) view.getControl("yrpg_mapcontrolap")).selectPoint(pick);
        DynamicObject bill = view.getModel().getDataEntity();
        // Longitude and latitude read back as the strings "113.26" and "23.13".
        assertEquals(asList(user.getPkValue(), org.getPkValue(), "X", "113.26", "23.13"), asList(bill.getDynamicObject("yrpg_yyzy").getPkValue(),
                bill.getDynamicObject("yrpg_department").getPkValue(), bill.getString("yrpg_wjaddress"), bill.getString("yrpg_lng"), bill.getString("yrpg_lat")));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertFalse(IFormView.open("yrpg_seal", bill.getPkValue()).isVisible("yrpg_advconap1"));
        bill.getDynamicObjectCollection("yrpg_entryentitybq").addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // One added supplement row is enough to show yrpg_advconap1 when the bill is reopened.
        assertTrue(IFormView.open("yrpg_seal", bill.getPkValue()).isVisible("yrpg_advconap1"));
    }

    @Test
    void yyzyPickerListsOnlyUsersOfAuditedEnabledCommissioners() {
        DynamicObject user = save("bos_user", "number", "c1");
        save("bos_user", "number", "c2");
        save("bos_user", "number", "c3");
        // Commissioners are matched to users by number. Only c1 is both audited, status "C", and
        // enabled, "1".
        save("yrpg_commissioner", "number", "c1", "status", "C", "enable", "1");
        save("yrpg_commissioner", "number", "c2", "status", "A", "enable", "1");
        save("yrpg_commissioner", "number", "c3", "status", "C", "enable", "0");
        List<DynamicObject> rows = ((BasedataEdit) newBill(user).getControl("yrpg_yyzy")).openF7();
        assertEquals(asList("c1"), col(rows, "number"));
    }

    @Test
    void submitIsRefusedFromTheFileSizeLimitOn() {
        IFormView view = newBill();
        AttachmentPanel panel = view.getControl("yrpg_attachmentpanelap");
        Toolbar bar = view.getControl("tbmain");
        // 999 bytes passes submit.
        panel.upload("a.pdf", new byte[999]);
        bar.clickItem("bar_submit");
        panel.upload("b.pdf", new byte[1]);
        // One more byte, 1000 in total, is refused with the size message.
        assertEquals("用印资料文件总大小超过500MB!", assertThrows(KDBizException.class, () -> bar.clickItem("bar_submit")).getMessage());
        panel.upload("c.pdf", new byte[1]);
        // A further upload, 1001 bytes in total, is still refused, so the check also holds above
        // that point.
        assertThrows(KDBizException.class, () -> bar.clickItem("bar_submit"));
    }
}
