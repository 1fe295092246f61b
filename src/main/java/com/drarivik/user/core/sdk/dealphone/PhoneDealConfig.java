/*
 * Supplies one fixed block of per-countrycode phone number rules as a JSON string, plus a separate
 * version string, through a single shared object. The object is created when the class is
 * initialized, and it is read only through two getters. No method in the class writes either
 * field. Nothing here parses the JSON or applies a rule, so callers get the raw text and must
 * interpret it themselves. The JSON root holds name, ver, timeVer and exampleTimeVer, followed by
 * a country array. Each country entry pairs a countrycode with a deal list and a judge list.
 */
package com.drarivik.user.core.sdk.dealphone;

/**
 * Being final, the class cannot be subclassed, so no subclass can override the getters. No
 * constructor is declared, so Java supplies a default one. Any further object built that way
 * starts with the same inline literal values as the shared instance.
 */
public final class PhoneDealConfig {

    /**
     * Created eagerly during class initialization. The JVM completes class initialization before
     * any thread can read this static field, so every reader sees a fully built object without
     * extra locking. Reading this field directly and calling getInstance yield the same reference.
     */
    public static final PhoneDealConfig instance = new PhoneDealConfig();

    // Built-in per-country-code phone number processing rules, as JSON.
    private String dealRules = "{\"name\":\"deal_phone\",\"ver\":\"0.0.1\","
			+ "\"timeVer\":\"2015052900\",\"exampleTimeVer\":\"2015052900\","
			+ "\"country\":[{\"countrycode\":\"-2\","
			+ "\"deal\":[{\"regularExpression\":\"^0.*\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"0\",\"no\":\"1\"},"
			+ "\"repeat\":\"1\"},"
			+ "{\"regularExpression\":\"^0.*\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"0\",\"no\":\"1\"},"
			+ "\"repeat\":\"1\"}],"
			+ "\"judge\":[{\"regularExpression\":\"\",\"type\":\"0\"}]},"

			+ "{\"countrycode\":\"1\",\"deal\":[{\"regularExpression\":\"^1.*\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"0\",\"no\":\"1\"},"
			+ "\"repeat\":\"1\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"7\",\"deal\":[{\"regularExpression\":\"^8.*\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"0\",\"no\":\"1\"},"
			+ "\"repeat\":\"1\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"20\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"27\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}]," + "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"30\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"31\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"32\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"33\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"34\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"36\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"39\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"40\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"41\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"43\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}]," + "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,13}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"44\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"45\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"46\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"47\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"48\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"49\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,12}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"51\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"52\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"53\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"54\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"55\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"56\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"57\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"58\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"60\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"61\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"62\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"63\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"64\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"65\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"66\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"81\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"82\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"84\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"86\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{11,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"90\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"91\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"92\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"93\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"94\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"95\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"98\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"211\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"212\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"213\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"216\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"218\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"220\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"221\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"222\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"223\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"224\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"225\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"226\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"227\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"228\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"229\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"230\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"231\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"232\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"233\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"234\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"235\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"236\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"237\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"238\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"239\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"240\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"241\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"242\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"243\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"244\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"245\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"246\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"247\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{4,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,4}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"248\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"249\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"250\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"251\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"252\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"253\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"254\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"255\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"256\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"257\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"258\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"260\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"261\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"262\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"263\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"264\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"265\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"266\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"267\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"268\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"269\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"290\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{4,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,5}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"291\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"297\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"298\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"299\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"350\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"351\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"352\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"353\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"354\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"355\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"356\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"357\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"358\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,11}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"359\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"370\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"371\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"372\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"373\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"374\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"375\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"376\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"377\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"378\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"379\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"380\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"381\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"382\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"385\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"386\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"387\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"389\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"420\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"421\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"423\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"500\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{5,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,5}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"501\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"502\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"503\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"504\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"505\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"506\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"507\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"508\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"509\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"590\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"591\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"592\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"593\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"594\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"595\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"596\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"597\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"598\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"599\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"670\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"672\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{5,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"673\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"674\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"675\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"676\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"677\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"678\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"679\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"680\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"681\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"682\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{5,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,5}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"683\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{4,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,4}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"685\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"686\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"687\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"688\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,6}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"689\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{6,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"690\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{4,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,4}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"691\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"692\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"850\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"852\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"853\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"855\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"856\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"880\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"886\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"960\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,7}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"961\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"962\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"963\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"964\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"965\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"966\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"967\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"968\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"970\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"971\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"972\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"973\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"974\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"975\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"976\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"977\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{10,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,10}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"992\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"993\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{8,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,8}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"994\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"995\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"996\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{9,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]},"

			+ "{\"countrycode\":\"998\",\"deal\":[{\"regularExpression\":\"\","
			+ "\"add\":{\"index\":\"-1\",\"addsSring\":\"\"},\"remove\":{\"index\":\"-1\",\"no\":\"0\"},"
			+ "\"repeat\":\"0\"}],"
			+ "\"judge\":[{\"regularExpression\":\".{7,}\",\"type\":\"1\"},"
			+ "{\"regularExpression\":\".{1,9}\",\"type\":\"2\"}]}]}";

    /**
     * Holds the same characters as the timeVer member written near the start of dealRules. The two
     * are separate literals, so editing one does not change the other.
     */
    private String timeVer = "2015052900";

    /**
     * Returns the shared object created at class initialization rather than building one. Repeated
     * calls return the same reference, and the result cannot be null once the class has loaded.
     */
    public static PhoneDealConfig getInstance() {
        // No synchronization is needed, because the field is final and assigned during class
        // initialization, which finishes before this line can run.
        return instance;
    }

    /**
     * The text keeps its countrycode entries in ascending numeric order, starting with the entry
     * whose countrycode is -2. In most entries the deal item has an empty regularExpression, add
     * index -1 with an empty addsSring, remove index -1 with no 0, and repeat 0. In entries -2, 1
     * and 7, the pattern is anchored on a leading digit, with remove index 0, no 1 and repeat 1.
     * Entry -2 has two identical deal items. It also has a single judge item with an empty pattern
     * and type 0.
     */
    public final String getDealRules() {
        // The full JSON is returned as one immutable String, so a caller cannot change the stored
        // rules through the result. Each call hands back the same text, so any parsing cost falls
        // on the caller each time it parses. When editing the literal, keep every inner quote
        // escaped and keep the commas between entries. The last entry must stay closed by the
        // trailing brackets that also end the country array and the root object.
        return dealRules;
    }

    /**
     * Lets a caller read the version text without parsing dealRules. The value comes from the
     * separate field, not from inside the JSON.
     */
    public final String getTimeVer() {
        // Every entry other than -2 has two judge items. One is a type 1 pattern of the form any
        // character n or more times. The other is a type 2 pattern of any character 1 to m times,
        // with m never below n. Under whole-string matching, lengths n through m satisfy both. For
        // countrycode 86 (n 11, m 11), an 11-character number matches both types, a 12-character
        // one only type 1, and a 5-character one only type 2.
        return timeVer;
    }

}
