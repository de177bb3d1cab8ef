/*
 * Turns a numeric command id into a request URL. getPath maps each id to a path template, some
 * holding %s or %S placeholders. buildUrl fetches that template and fills it with String.format
 * from the path array, according to the group the id belongs to: two arguments, one argument, or
 * 1301's optional second segment. It then prefixes UrlConfig's base URL unless the template
 * already starts with "http". Several ids share one template, and the HTTP method matters only for
 * 1001.
 */
package app.common;

import android.content.Context;

public abstract class UrlBuilder {
    /**
     * Pure lookup with no state; method is read only in case 1001, so for other ids its value
     * doesn't matter.
     */
    public static String getPath(int commandId, String method) {
        switch (commandId) {
            case 1000:
                // An empty path, so buildUrl yields the base URL alone.
                return "";
            case 1001:
                // POST and PUT select the v6 path and any other method, including GET, the v1
                // path; equals is case-sensitive, so "post" also gets v1.
                return (method.equals("POST") || method.equals("PUT")) ? "/v6/authKeys" : "/v1/authKeys";
            case 1002:
                return "/v6/authKeys/validate";
            case 1003:
                // Two placeholders, filled in order by buildUrl's two-argument group.
                return "/v1/stores/%s/menus/%s";
            case 1004:
                return "/v2/apps";
            case 1005:
                return "/v1/sms";
            case 1006:
                return "/v6/passwords";
            case 1007:
                return "/v6/users/%s/password";
            case 1008:
                return "/v6/stores";
            case 1009:
                return "/v6/stores/%s";
            case 1010:
                return "/v1/stores/%s/photos";
            case 1011:
                return "/v6/users";
            case 1012:
                return "/v6/users/%s";
            case 1013:
                return "/v1/users/%s/cashes";
            case 1014:
                return "/v6/settlements";
            case 1015:
                return "/v1/settlements";
            // Three ids share this template, so the URL alone doesn't tell them apart.
            case 1016:
            case 1017:
            case 1018:
                return "/v6/settlements/%s";
            case 1019:
                // Literal board codes with no placeholder; buildUrl's default branch passes them
                // through unformatted.
                return "/v1/boards/00100.NOTI/contents";
            case 1020:
                return "/v1/boards/00100.HELP/contents";
            case 1021:
                return "/v6/accounts";
            case 1022:
                return "/v1/users/%s/pushKey";
            case 1023:
                return "/v2/stores/%s/menus";
            case 1024:
                return "/v1/stores/%s/menus/cates";
            case 1025:
                return "/v1/pass";
            case 1026:
                return "/v1/server/timestamp";
            case 1027:
                return "/v7/ucns";
            case 1028:
                return "/v6/ucns/%s";
            case 1029:
                return "/v1/ucns/%s/users";
            case 1030:
                return "/v1/ucns/%s/users/%s";
            case 1031:
                return "/v1/users/%s/ucns";
            case 1032:
                return "/v1/nfc/%s";
            case 1033:
                return "/v1/corporations/%s/stores/nfc";
            case 1034:
                return "/v1/corporations/%s/boards/NOTI/contents";
            case 1035:
                return "/v1/entrustments";
            case 1036:
                return "/v1/users/%s/entrustments";
            case 1037:
                return "/v1/corporations/%s/holidays";
            case 1038:
                return "/v1/users/%s/meals";
            case 1039:
                return "/v6/users/%s/disposablekey";
            case 1040:
                return "/v1/users/%s/storeMeals";
            case 1041:
                return "/v1/ucns";
            case 1100:
                return "/v2/users/%s/notices";
            case 1101:
                return "/v1/users/%s/notices";
            case 1314:
                return "/v1/corporations";
            // Case order has no effect on a switch, so out-of-sequence ids like 2200 and 8103
            // resolve the same way as the rest.
            case 2200:
                return "/v1/appLog";
            case 8103:
                return "/v6/corporations/%s/pullDownCash";
            case 1200:
                return "/v1/users/%s/giftysales";
            case 1201:
                return "/v1/users/%s/giftysales/%s";
            case 1202:
                return "/v2/corporations/%s/categories";
            case 1203:
                return "/v1/corporations/%s/useParts";
            case 1204:
                return "/v6/corporations/%s/validCash";
            case 1205:
            case 1206:
                return "/v1/users/%s/favoriteStores/%s";
            case 1207:
                return "/v1/users/%s/cashes/%s/history";
            case 1208:
                return "/v1/users/%s/cashes/%s";
            case 1209:
                return "/v1/phone/%s";
            case 1210:
                return "/v1/sms/auth";
            case 1211:
                // Same template as 1011.
                return "/v6/users";
            case 1212:
                return "/v1/users/%s/cashes/%s/pkt";
            case 1213:
                return "/v1/authKeys/external";
            case 1214:
                return "/v1/authKeys/corporations";
            case 1215:
                return "/v1/users/%s/cashes/tr";
            case 1216:
                // %S upper-cases its argument, so for 1216 and 1217 a value like "ab12" becomes
                // "AB12" in the path, unlike 1215's %s.
                return "/v1/users/%S/cashes/tr";
            case 1217:
                return "/v1/users/%S/cashes/tr/req";
            case 1218:
                return "/v1/users/%s/cashes/tr/%s";
            case 1219:
                return "/v1/users/%s/cashes/tr/%s/deny";
            case 1220:
                return "/v1/sc/cate";
            case 1221:
                return "/v1/sc/brd";
            case 1222:
                return "/v1/users/%s/sc";
            case 1223:
                return "/v1/sc/gds";
            case 1224:
                return "/v1/users/%s/sc/%s";
            case 1226:
                return "/v1/users/%s/sc/%s/fsh";
            case 1227:
                return "/v1/users/%s/salaryDdt";
            case 1228:
                // Same template as 1028.
                return "/v6/ucns/%s";
            case 1229:
                return "/v6/stores/map";
            case 1230:
                return "/v6/users/%s/cashes/thisterm";
            case 1231:
                return "/v6/users/%s/corporation";
            case 1300:
                // %S again: the single argument is upper-cased when buildUrl formats it.
                return "/v6/corporations/%S";
            case 1301:
                return "/v6/corporations/%s/crpPartstep";
            case 1302:
                return "/v6/ucns/dlvr/%s";
            case 1303:
                return "/v1/pos/sett/dlvr/%s";
            case 1400:
                return "/v6/users/loginId/%s";
            case 1401:
                return "/v1/pos/sett/gs/%s";
            case 1402:
                return "/v6/settlements/gs/ucn/%s";
            case 2000:
                return "/v1/sugp/%s/users/%s";
            case 2001:
                return "/v1/pos/%s/sett";
            case 2002:
                return "/v1/pos/%s/sett/%s";
            case 2003:
                return "/v1/sugp/%s/sup/sv";
            case 2004:
                return "/v1/sugp/%s/sup/%s/sv";
            case 2005:
                return "/v1/sugp/%s/sup/refund";
            case 2006:
                return "/v1/apps/config";
            case 2007:
                return "/v1/sugp/sup/refund";
            case 2008:
                return "/v1/sugp/sup/refund/%s";
            case 2009:
                return "/v6/users/%s/sugp/spg";
            case 2010:
                return "/v6/stores/%s/meal/sch";
            case 2011:
                // 2011 takes two arguments and 2012 one, though both begin with the same store
                // segment.
                return "/v6/stores/%s/meal/sch/%s";
            case 2012:
                return "/v6/stores/%s/meal/sch/menu/%s/lk";
            case 2013:
                return "/v1/sugp/spg/%s/str";
            case 2014:
                return "/v2/pos/sett";
            case 2015:
                return "/v3/pos/sett/%s";
            case 2016:
                return "/v3/pos/sett";
            case 2017:
                // Same shape as 2002 under a v2 prefix; both are in the two-argument group.
                return "/v2/pos/%s/sett/%s";
            case 2018:
                return "/v1/stores/%s/branches";
            case 2100:
                return "/v6/users/%s/spay/card";
            case 2101:
                return "/v6/users/%s/spay/pos";
            case 2102:
            case 2103:
                return "/v6/users/%s/spay/%s";
            case 2104:
                return "/v1/coup/sv";
            case 2105:
                return "/v1/coup/sv/%s";
            case 2106:
            case 2107:
                // Both ids yield the same fixed path.
                return "/v1/coup/gft";
            case 2108:
                return "/v1/coup/gft/%s";
            case 2109:
                return "/v1/coup/gft/%s/sp";
            case 2110:
                return "/v1/stores/%s/resrv/posbl/datetime";
            case 2111:
                return "/v2/resrv";
            case 2112:
                return "/v2/resrv/%s";
            case 2113:
                return "/v1/resrv/%s/chgstate";
            case 21014:
                return "/v1/msg/%s";
            case 21015:
                return "/v1/corporations/%s/valid/met";
            case 21016:
                return "/v1/pcy/agre/%s/chgYn";
            case 21017:
                return "/v1/pcy/agre/%s";
            case 21018:
                return "/v6/nfc/%s";
            case 21019:
            case 21020:
            case 21021:
                return "/v6/users/%s/nfc";
            case 21022:
                return "/v6/users/%s/nfc/%s";
            case 21023:
                return "/v1/coup/gft/re";
            case 21024:
                return "/v1/coup/gft/box";
            case 21025:
                return "/v1/coup/gft/%s/st/%s";
            case 21026:
                return "/v7/bnrs";
            case 21027:
                return "/v6/users/%s/leave";
            case 21028:
                // The only template whose first segment is not a version.
                return "/us/v1/images/upload";
            case 21030:
                return "/v1/stores/evl/%s/visit";
            case 21031:
                return "/v1/stores/evl/%s/visit/menus";
            case 21032:
                return "/v1/stores/evl/%s/score/items";
            case 21033:
                return "/v1/stores/evl/us";
            case 21034:
                return "/v1/stores/evl";
            case 21035:
            case 21036:
                return "/v1/stores/evl/%s";
            case 21037:
                return "/v1/stores/suggest/us";
            case 21038:
                return "/v1/stores/suggest";
            case 21039:
            case 21040:
                return "/v1/stores/suggest/%s";
            case 21041:
                return "/v1/apps/popup";
            case 21100:
                return "/v6/bnrs/rlt/%s";
            case 21101:
                return "/v6/users/%s/ut/otk";
            // Unknown ids give null.
            default:
                return null;
        }
    }

    /**
     * path must hold at least as many elements as the template has placeholders; String.format
     * ignores extra arguments, while too few makes the path[0] or path[1] access throw.
     */
    public static String buildUrl(Context context, int commandId, String method, String[] path) {
        String urlBuilt = getPath(commandId, method);
        // Ids are grouped by how many arguments their template takes.
        switch (commandId) {
            case 1003:
            case 1030:
            case 1201:
            case 1205:
            case 1206:
            case 1207:
            case 1208:
            case 1212:
            case 1218:
            case 1219:
            case 1224:
            case 1226:
            case 2000:
            case 2002:
            case 2004:
            case 2011:
            case 2012:
            case 2017:
            case 2102:
            case 2103:
            case 21022:
            case 21025:
                // Two arguments in order: 1003 with {"12","34"} gives "/v1/stores/12/menus/34",
                // and 1030 with {"a","b"} gives "/v1/ucns/a/users/b".
                urlBuilt = String.format(urlBuilt, path[0], path[1]);
                break;
            case 1007:
            case 1009:
            case 1010:
            case 1012:
            case 1013:
            case 1016:
            case 1017:
            case 1018:
            case 1022:
            case 1023:
            case 1024:
            case 1028:
            case 1029:
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1036:
            case 1037:
            case 1038:
            case 1039:
            case 1040:
            case 1100:
            case 1101:
            case 1200:
            case 1202:
            case 1203:
            case 1204:
            case 1209:
            case 1215:
            case 1216:
            case 1217:
            case 1222:
            case 1227:
            case 1228:
            case 1230:
            case 1231:
            case 1300:
            case 1302:
            case 1303:
            case 1400:
            case 1401:
            case 1402:
            case 2001:
            case 2003:
            case 2005:
            case 2008:
            case 2009:
            case 2010:
            case 2013:
            case 2015:
            case 2018:
            case 2100:
            case 2101:
            case 2105:
            case 2108:
            case 2109:
            case 2110:
            case 2112:
            case 2113:
            case 8103:
            case 21014:
            case 21015:
            case 21016:
            case 21017:
            case 21018:
            case 21019:
            case 21020:
            case 21021:
            case 21027:
            case 21030:
            case 21031:
            case 21032:
            case 21035:
            case 21036:
            case 21039:
            case 21040:
            case 21100:
            case 21101:
                // One argument: 1009 with {"77"} gives "/v6/stores/77"; any further elements of
                // path are ignored.
                urlBuilt = String.format(urlBuilt, path[0]);
                break;
            case 1301:
                // A second argument adds one more path segment
                if (path.length != 1) {
                    urlBuilt = String.format(urlBuilt + "/%s", path[0], path[1]);
                } else {
                    urlBuilt = String.format(urlBuilt, path[0]);
                }
                break;
            // Ids with no placeholder, such as 1004 or 2014, keep their template unchanged.
            default:
                break;
        }
        // Every template getPath returns starts with "/" or is empty, so each result gets
        // UrlConfig's base URL in front; only a string starting with "http" would be returned
        // as-is.
        return urlBuilt.startsWith("http") ? urlBuilt : UrlConfig.getInstance(context).getBaseUrl(true) + urlBuilt;
    }
}
