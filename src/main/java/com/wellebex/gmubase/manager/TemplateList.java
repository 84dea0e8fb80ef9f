/*
 * Registers template names against fully qualified class names through the shared HybridCore's
 * template parser. registeDefalutModules feeds a fixed built-in table, and addModules adds one
 * caller-supplied pair through the same call. Both do nothing when HybridCore.getInstance()
 * returns null, so the core has to exist first. getInstance lazily creates a single instance, and
 * the private constructor keeps other code from making more.
 */
package com.wellebex.gmubase.manager;

public class TemplateList {
	private static TemplateList mInstance = null;
	private TemplateList(){
	}
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static TemplateList getInstance(){
		if(mInstance == null){
			mInstance = new TemplateList();
		}
		return mInstance;
	}
	
	/**
	 * Each pair maps a template name to a class name given only as a string, so a misspelt or
	 * absent class is not checked at this point. Several names share one class: "lock" with
	 * "localauth", and "scanning" with "barcode". The targets include activities, fragments and
	 * action classes.
	 */
	public void registeDefalutModules(){
		HybridCore core = HybridCore.getInstance();
		// A null core skips every registration without notice.
		if(core != null){
			core.getTemplateParser().addDefaultTemplate("tcharge", "com.wellebex.stockdetailgmu.activity.TchargePriceActivity");
			core.getTemplateParser().addDefaultTemplate("dialog", "com.wellebex.dialoggmu.dialog.CommonDialogActivity");
			core.getTemplateParser().addDefaultTemplate("lock", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");
			core.getTemplateParser().addDefaultTemplate("localauth", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");
			core.getTemplateParser().addDefaultTemplate("menu_tab", "com.wellebex.gmubase.widget.TabbarActivity");
			core.getTemplateParser().addDefaultTemplate("main", "com.wellebex.frameworkgmu.GMUActivity");
			core.getTemplateParser().addDefaultTemplate("mystock", "com.wellebex.mystockgmu.MyStockFragment");
			core.getTemplateParser().addDefaultTemplate("stock_detail", "com.wellebex.stockdetailgmu.activity.QiiQuoteStockActivity");
			core.getTemplateParser().addDefaultTemplate("globalquote", "com.wellebex.quotationgmu.QuotationGmuFragment");
			core.getTemplateParser().addDefaultTemplate("hugangtong", "com.wellebex.quotationgmu.HuGangTongGmuFragment");
			core.getTemplateParser().addDefaultTemplate("block_stocks", "com.wellebex.quotationgmu.BlockDetailFragment");
			core.getTemplateParser().addDefaultTemplate("block_rank", "com.wellebex.quotationgmu.BlockListFragment");
			core.getTemplateParser().addDefaultTemplate("stock_rank", "com.wellebex.quotationgmu.RankFragment");
			core.getTemplateParser().addDefaultTemplate("futurerank", "com.wellebex.quotationgmu.FutureRankFragment");
			core.getTemplateParser().addDefaultTemplate("blockstocks", "com.wellebex.stockdetailgmu.fragment.QiiQuoteBlockRankStockFragment");
			core.getTemplateParser().addDefaultTemplate("stockdetaillandscape", "com.wellebex.stockdetaillandscapegmu.QiiQuoteStockLandscapeActivity");
			core.getTemplateParser().addDefaultTemplate("search", "com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity");
			core.getTemplateParser().addDefaultTemplate("editmystock", "com.wellebex.mystockgmu.EditMyStockFragment");
			core.getTemplateParser().addDefaultTemplate("share","com.wellebex.share.ShareGmuAction");
			core.getTemplateParser().addDefaultTemplate("editquote","com.wellebex.quotationgmu.EditQuoteFragment");
			core.getTemplateParser().addDefaultTemplate("klineset","com.wellebex.quotationgmu.EditKlineFragment");
			core.getTemplateParser().addDefaultTemplate("kline_settings","com.wellebex.quotationgmu.KlineSetFragment");
			core.getTemplateParser().addDefaultTemplate("decision_settings","com.wellebex.mystockgmu.DogSettingFragment");
			core.getTemplateParser().addDefaultTemplate("history_flag","com.wellebex.mystockgmu.DogHistoryFragment");
			core.getTemplateParser().addDefaultTemplate("navi_tab","com.wellebex.gmubase.widget.NavigationFragment");
			core.getTemplateParser().addDefaultTemplate("feedback", "com.wellebex.feedbackgmu.activity.FeedbackActivity");
			core.getTemplateParser().addDefaultTemplate("login", "com.wellebex.logingmu.LoginWebGmuFragment");
			core.getTemplateParser().addDefaultTemplate("privacy", "com.wellebex.privacygmu.PrivacyWebGmuFragment");
			core.getTemplateParser().addDefaultTemplate("chat","com.wellebex.chatgmu.ChatGMUAction");
			core.getTemplateParser().addDefaultTemplate("trade", "com.wellebex.tradegmu.exposure.TradeHomeFragment");
			core.getTemplateParser().addDefaultTemplate("discovery", "com.wellebex.discoverygmu.fragment.DiscoveryFragment");
			core.getTemplateParser().addDefaultTemplate("scanning", "com.wellebex.scanninggmu.ScanningGMUActivity");
			core.getTemplateParser().addDefaultTemplate("barcode", "com.wellebex.scanninggmu.ScanningGMUActivity");
			core.getTemplateParser().addDefaultTemplate("slidemenu","com.wellebex.frameworkgmu.SlideMenuGMUAction");
			core.getTemplateParser().addDefaultTemplate("quote_settings","com.wellebex.quotationgmu.QuoteSetFragment");
			core.getTemplateParser().addDefaultTemplate("location","com.wellebex.locationgmu.Locationfragment");
			core.getTemplateParser().addDefaultTemplate("ad", "com.wellebex.ad.fragment.AdWebGmuFragment");
			core.getTemplateParser().addDefaultTemplate("file","com.wellebex.filegmu.FileViewerActivity");
			core.getTemplateParser().addDefaultTemplate("gallery_priview","com.wellebex.imageacquisition.mutilimagechoose.GalleryPriviewFragment");
			core.getTemplateParser().addDefaultTemplate("jsnative", "com.wellebex.jsnative.CommonJsNativeFragment");
			core.getTemplateParser().addDefaultTemplate("jsnativeLandscape", "com.wellebex.jsnative.JsNativeLandscapeActivity");
			core.getTemplateParser().addDefaultTemplate("web", "com.wellebex.webgmu.WebGMUFragment");
			core.getTemplateParser().addDefaultTemplate("miniapp", "com.wellebex.miniapp.LMASplashActivity");
			core.getTemplateParser().addDefaultTemplate("miniapp_sub", "com.wellebex.miniapp.LMAActivity");
			core.getTemplateParser().addDefaultTemplate("lightweb", "com.wellebex.miniapp.LMAFragment");
			core.getTemplateParser().addDefaultTemplate("miniapp_about", "com.wellebex.miniapp.LMAAboutActivity");
			core.getTemplateParser().addDefaultTemplate("miniapp_setting", "com.wellebex.miniapp.ui.LMASettingActivity");
			core.getTemplateParser().addDefaultTemplate("miniapp_feedback", "com.wellebex.miniapp.ui.LMAFeedbackActivity");
		}
	}
	
	/**
	 * Uses the same addDefaultTemplate call as the built-in table, so how a name that is already
	 * registered is treated depends on the parser.
	 */
	public void addModules(String gmuname,String classname){
		HybridCore core = HybridCore.getInstance();
		if(core != null){
			core.getTemplateParser().addDefaultTemplate(gmuname, classname);
		}
	}
}
