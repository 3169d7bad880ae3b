/*
 * Drives a mobile seal-use form. After data binding it shows panel "yrpg_flexpanelap1" only when
 * entry "yrpg_entryentitybq" has rows. On a new record it fills "yrpg_yyzy" with the creator and
 * "yrpg_department" with the creator's first department. A click listener is hooked on toolbar
 * "tbmain". fillField writes take and safe codes into the entry rows whose unit record matches a
 * given seal id.
 */
package yrpg.yrpg.yz.plugin.modle;

import java.util.EventObject;

import kd.bos.armor.core.util.StringUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import yrpg.yrpg.yz.plugin.work.YycsWorkPlugin;

public class YycsMobFormPlugin extends AbstractMobFormPlugin {
	private static Log logger = LogFactory.getLog(YycsWorkPlugin.class);

	private static final String SEAL = "yrpg_seal";
	private static final String DWLIST = "yrpg_dwlist";
	private static final String BOS_ORG = "bos_org";

	@Override
	public void registerListener(EventObject e) {
		Toolbar tbmain = this.getControl("tbmain");
		tbmain.addItemClickListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		DynamicObjectCollection yrpgEntryentitybq = this.getModel().getEntryEntity("yrpg_entryentitybq");
		// Runs after every data bind, so the panel follows the current row count; an empty entry
		// hides it.
		if (yrpgEntryentitybq.size() == 0) {
			this.getView().setVisible(false, "yrpg_flexpanelap1");
		} else {
			this.getView().setVisible(true, "yrpg_flexpanelap1");
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		//当前操作人
		DynamicObject creator ,creatorBill;
		creator = (DynamicObject) this.getModel().getValue("creator");
		//新增当前操作人代理人
		this.getModel().setValue("yrpg_yyzy",creator.getPkValue());
		//根据当前操作人查找自己的组织给新增的用印单附上值
		creatorBill = BusinessDataServiceHelper.loadSingle(creator.getPkValue(),"bos_user");
		DynamicObjectCollection dpts = creatorBill.getDynamicObjectCollection("entryentity");
		// Only the first department row is used; a user with no rows leaves "yrpg_department"
		// unset.
		if(dpts.size()>0){
			this.getModel().setValue("yrpg_department",dpts.get(0).getDynamicObject("dpt").getPkValue());
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {

	}

	private static void fillField(DynamicObjectCollection yrpgEntryentities, String sealId, String takeCode, String safeCode) {
		for (DynamicObject yrpgEntryentity : yrpgEntryentities) {
			Object id = yrpgEntryentity.getDynamicObject("yrpg_ssdwk").getPkValue();
			// One query per entry row, fetching only "yrpg_yzid" of the unit record the row points
			// to; rows whose record is not found are skipped.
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
