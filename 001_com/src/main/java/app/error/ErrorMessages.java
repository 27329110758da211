/*
 * Turns an integer error code into user-facing text made from three Android string resources (a
 * message, a suggested solution and a title) and writes the details to the log. getErrorMessage
 * first folds four code ranges into one representative code each with normalizeErrorCode. A large
 * switch then picks the three resource ids for that code, starting from a preset solution and
 * title that some cases leave in place. buildMessage looks the ids up through the application
 * Context's Resources, or uses fixed texts when no Resources are available, logs the code, message
 * and solution, and returns the title, solution and original code. No state is shared between
 * calls.
 */
package app.error;

import android.content.Context;
import android.content.res.Resources;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;

import java.util.Locale;

/**
 * Has no fields and every member is static, so a call depends only on the code passed in and on
 * whatever ApplicationInfo.getContext returns at that moment. Callers go through getErrorMessage.
 * The two private helpers always run inside it in a fixed order: normalizeErrorCode before the
 * switch and buildMessage after it.
 */
public class ErrorMessages {

    /**
     * Maps a code to display text in three steps: fold range codes into a representative, choose
     * three resource ids in the switch, then pass those ids and the caller's code to buildMessage.
     * Every int reaches some branch, including 0, negative values and Integer.MIN_VALUE, because
     * anything not listed goes to default. The result is never null because it comes from
     * String.format. However, Resources.getString throws Resources.NotFoundException if a chosen
     * id is absent, and nothing here catches it.
     */
    public static String getErrorMessage(int errCode) {
        // All ids below are string resource ids: message, suggested solution and title.
        int stringId;
        // This preset solution id stays in force for any case that assigns only stringId, or only
        // stringId and titleId. For example, code 112009 sets only its message, so it ends with
        // solution 2131624055 and title 2131624536. The default branch overwrites both presets, so
        // an unlisted code and a listed code without its own solution show different solution
        // texts. Changing this value changes every case that omits solutionId, and no case that
        // sets it.
        int solutionId = 2131624055;
        // This preset title id is kept by every case that does not assign titleId. Examples are
        // -2007, -6, -5, 111007, the 1200001 to 1200012 group, most 1300xxx cases, and the 1401101
        // and 1402xxx groups. Editing it retitles all of those at once. It does not change
        // unlisted codes, which default sets to 2131624621.
        int titleId = 2131624536;
        // Only the switch sees the folded value; buildMessage receives errCode exactly as passed.
        // For example, 1000100 lies in 1000073 to 1000272, so the switch runs case 1000073 and
        // picks message 2131624184. The returned text and the log line still show 1000100.
        int code = normalizeErrorCode(errCode);
        // Java matches case labels regardless of their order, so the negative and small codes
        // placed after the large ones work the same way. A duplicate label stops compilation, so
        // search the whole switch before adding a code. stringId has no initial value, so every
        // case body must assign it; otherwise the compiler rejects the later use in the return
        // statement.
        switch (code) {
            // Case 1 and case 201 share message 2131624751 and title 2131624750 but differ in
            // solution: 2131624637 here and 2131624642 in case 201. Because only title and
            // solution reach the returned text, the two codes return different second lines even
            // though their logged reason is the same.
            case 1:
                stringId = 2131624751;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // Sets all three ids itself, so neither preset from the top of the method survives for
            // this code. The same holds for every body below that writes stringId, solutionId and
            // titleId together.
            case 2:
                stringId = 2131624938;
                solutionId = 2131624637;
                titleId = 2131624555;
                break;
            // 231 and 232 each have their own message but share solution 2131624642 and title
            // 2131624750. The same pair appears in cases 201, 202, 204, 205, -1, -19, -22 and -23.
            // All these codes therefore return identical first and second lines and differ only in
            // the bracketed number.
            case 231:
                stringId = 2131624384;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case 232:
                stringId = 2131624476;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            // -2007 sets a message and a solution but no title, so its title is the preset
            // 2131624536. Many other negative codes use 2131624750 instead.
            case -2007:
                stringId = 2131624143;
                solutionId = 2131624637;
                break;
            // -73 and -24 further down carry identical ids (2131624869, 2131624634, 2131625022) in
            // two separate bodies. Both codes therefore show the same text apart from the
            // bracketed number, and a change to one body does not reach the other.
            case -73:
                stringId = 2131624869;
                solutionId = 2131624634;
                titleId = 2131625022;
                break;
            case -71:
                stringId = 2131624592;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // Three stacked labels fall through to one body: -65, -60 and -58 all end with message
            // 2131624827, solution 2131624649 and title 2131624750. To give one of them different
            // text, move its label out of the stack into its own body ending in break.
            case -65:
            case -60:
            case -58:
                stringId = 2131624827;
                solutionId = 2131624649;
                titleId = 2131624750;
                break;
            // Uses the same solution 2131624637 and title 2131624750 as -71 above, so -13 and -71
            // return the same first two lines; only their logged message differs.
            case -13:
                stringId = 2131624829;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // 1102 and 1300 are the only four-digit labels outside the 1000 to 1006 run near the
            // end of the switch. Case 1300 shares title 2131623973 with cases -21 and 1002, and
            // shares solution 2131624634 with 1002.
            case 1102:
                stringId = 2131624467;
                solutionId = 2131624637;
                titleId = 2131624899;
                break;
            case 1300:
                stringId = 2131624849;
                solutionId = 2131624634;
                titleId = 2131623973;
                break;
            // Start of the 1120xx labels. Most entries pair their own message with solution
            // 2131624637 and title 2131624621, the same pair the default branch sets. For such
            // codes the returned text matches an unlisted code's apart from the number, and only
            // the logged message tells them apart.
            case 112000:
                stringId = 2131624599;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112001:
                stringId = 2131624256;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 112002 and 112003 depart from the group's usual solution and use 2131624646. That is
            // the solution id set by every case from 112022 to 112041 further down.
            case 112002:
                stringId = 2131624510;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112003:
                stringId = 2131624234;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112004:
                stringId = 2131624360;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112005:
                stringId = 2131624147;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112006:
                stringId = 2131624853;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 112007 sets a title but no solution, so it keeps the preset 2131624055 while its
            // neighbours use 2131624637. Cases 112021, 112052, 112141 and 112142 follow the same
            // pattern of message plus title only.
            case 112007:
                stringId = 2131624541;
                titleId = 2131624621;
                break;
            case 112008:
                stringId = 2131624080;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 112009 and 112010 set only a message, so both presets apply: solution 2131624055 and
            // title 2131624536. Every other case labelled from 112000 to 112013 sets a title, so
            // these two codes show a heading unlike their neighbours.
            case 112009:
                stringId = 2131624017;
                break;
            case 112010:
                stringId = 2131624881;
                break;
            // Among cases labelled 112000 to 113013 that set a title, only 112011 (2131624947) and
            // 113007 (2131624948) use something other than 2131624621. A new code in that span
            // gets 2131624621 only if its body writes it explicitly.
            case 112011:
                stringId = 2131624249;
                solutionId = 2131624637;
                titleId = 2131624947;
                break;
            case 112012:
                stringId = 2131624832;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112013:
                stringId = 2131624096;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 112062 to 112064, 112082 to 112084 and 112101 to 112113 are scattered labels, not
            // ranges. Codes between them, such as 112065 or 112100, have no case, are not folded
            // by normalizeErrorCode, and so reach default.
            case 112062:
                stringId = 2131624945;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112063:
                stringId = 2131624944;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112064:
                stringId = 2131624951;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112082:
                stringId = 2131624005;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112083:
                stringId = 2131624004;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112084:
                stringId = 2131624006;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112101:
                stringId = 2131624079;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112105:
                stringId = 2131624216;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112106:
                stringId = 2131624097;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112108:
                stringId = 2131624110;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112109:
                stringId = 2131624265;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112111:
                stringId = 2131624629;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112112:
                stringId = 2131624210;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112113:
                stringId = 2131624806;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 112141 and 112142 end the 1121xx labels. Both keep the shared title but leave the
            // preset solution 2131624055 in place.
            case 112141:
                stringId = 2131624628;
                titleId = 2131624621;
                break;
            case 112142:
                stringId = 2131624870;
                titleId = 2131624621;
                break;
            // Start of the 1130xx labels. They share title 2131624621 with the 1120xx group and
            // choose the solution per code: the preset for 113002, 113012 and 113013, 2131624647
            // for a few, and 2131624637 for the rest.
            case 113000:
                stringId = 2131624830;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 113001:
                stringId = 2131624383;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 113002:
                stringId = 2131624081;
                titleId = 2131624621;
                break;
            case 113003:
                stringId = 2131624362;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 113004:
                stringId = 2131624363;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // 113005 and 113009 to 113011 are the only cases in the switch that use solution
            // 2131624647, so changing that resource's text affects exactly these four codes.
            case 113005:
                stringId = 2131624235;
                solutionId = 2131624647;
                titleId = 2131624621;
                break;
            case 113006:
                stringId = 2131624837;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 113007:
                stringId = 2131624250;
                solutionId = 2131624637;
                titleId = 2131624948;
                break;
            case 113008:
                stringId = 2131624841;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 113009:
                stringId = 2131624549;
                solutionId = 2131624647;
                titleId = 2131624621;
                break;
            case 113010:
                stringId = 2131624508;
                solutionId = 2131624647;
                titleId = 2131624621;
                break;
            case 113011:
                stringId = 2131624590;
                solutionId = 2131624647;
                titleId = 2131624621;
                break;
            case 113012:
                stringId = 2131624826;
                titleId = 2131624621;
                break;
            case 113013:
                stringId = 2131624542;
                titleId = 2131624621;
                break;
            // 121008 is the only case with title 2131624259. It stands alone between the 1130xx
            // and 1300xx labels, and any other 121xxx code goes to default.
            case 121008:
                stringId = 2131624402;
                solutionId = 2131624637;
                titleId = 2131624259;
                break;
            // Start of the 1300xx labels. Unlike the 1120xx and 1130xx groups, titles here vary
            // from code to code: 2131624472 here, 2131624856 for 130002, 2131624876 for 130003 and
            // others further on. A new code in this group needs its title chosen explicitly rather
            // than inherited from a neighbour.
            case 130001:
                stringId = 2131624053;
                solutionId = 2131624637;
                titleId = 2131624472;
                break;
            case 130002:
                stringId = 2131624756;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            // 130003, 130004, 130009 and 130051 are the only users of solution 2131624648. The
            // first three also share title 2131624876, while 130051 takes 2131624856.
            case 130003:
                stringId = 2131624012;
                solutionId = 2131624648;
                titleId = 2131624876;
                break;
            case 130004:
                stringId = 2131624011;
                solutionId = 2131624648;
                titleId = 2131624876;
                break;
            case 130005:
                stringId = 2131624548;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            // 130006 is the only case with solution 2131624636 and with title 2131624473, so its
            // returned text is not shared with any other code.
            case 130006:
                stringId = 2131624054;
                solutionId = 2131624636;
                titleId = 2131624473;
                break;
            case 130007:
                stringId = 2131624689;
                solutionId = 2131624637;
                titleId = 2131624840;
                break;
            case 130008:
                stringId = 2131624673;
                solutionId = 2131624637;
                titleId = 2131624839;
                break;
            case 130009:
                stringId = 2131624838;
                solutionId = 2131624648;
                titleId = 2131624876;
                break;
            case 130010:
                stringId = 2131624244;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            case 130011:
                stringId = 2131624243;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            case 130012:
                stringId = 2131624550;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            case 130013:
                stringId = 2131624589;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            // 130014 to 130017, 130021 and 130022 set a solution but no title. They show the
            // preset title 2131624536, while most neighbouring 1300xx codes set their own.
            case 130014:
                stringId = 2131624135;
                solutionId = 2131624637;
                break;
            case 130015:
                stringId = 2131624911;
                solutionId = 2131624637;
                break;
            case 130016:
                stringId = 2131624241;
                solutionId = 2131624637;
                break;
            case 130017:
                stringId = 2131624611;
                solutionId = 2131624637;
                break;
            case 130018:
                stringId = 2131624588;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            case 130019:
                stringId = 2131624906;
                solutionId = 2131624640;
                titleId = 2131624856;
                break;
            case 130020:
                stringId = 2131624240;
                solutionId = 2131624637;
                titleId = 2131624856;
                break;
            case 130021:
                stringId = 2131624386;
                solutionId = 2131624637;
                break;
            case 130022:
                stringId = 2131624145;
                solutionId = 2131624637;
                break;
            // Several codes set only a message and title 2131624509: 130023, 130024, 130026 to
            // 130028, 130031 to 130033, 130035 and 130036. They keep the preset solution
            // 2131624055. The other codes with that title (130034 and 130037 to 130044) set
            // solution 2131624637, so the two subsets return different second lines.
            case 130023:
                stringId = 2131624213;
                titleId = 2131624509;
                break;
            case 130024:
                stringId = 2131624796;
                titleId = 2131624509;
                break;
            // 130025 and 130029 share solution 2131624641 and title 2131625013, and no other case
            // uses that solution id. Their returned text is therefore identical apart from the
            // code.
            case 130025:
                stringId = 2131624567;
                solutionId = 2131624641;
                titleId = 2131625013;
                break;
            case 130026:
                stringId = 2131624965;
                titleId = 2131624509;
                break;
            case 130027:
                stringId = 2131624708;
                titleId = 2131624509;
                break;
            case 130028:
                stringId = 2131624706;
                titleId = 2131624509;
                break;
            case 130029:
                stringId = 2131624439;
                solutionId = 2131624641;
                titleId = 2131625013;
                break;
            case 130030:
                stringId = 2131624076;
                solutionId = 2131624637;
                titleId = 2131625019;
                break;
            case 130031:
                stringId = 2131624726;
                titleId = 2131624509;
                break;
            case 130032:
                stringId = 2131624061;
                titleId = 2131624509;
                break;
            case 130033:
                stringId = 2131624608;
                titleId = 2131624509;
                break;
            case 130034:
                stringId = 2131624609;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130035:
                stringId = 2131624610;
                titleId = 2131624509;
                break;
            case 130036:
                stringId = 2131624705;
                titleId = 2131624509;
                break;
            case 130037:
                stringId = 2131624709;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130038:
                stringId = 2131624707;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130039:
                stringId = 2131624353;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130040:
                stringId = 2131624535;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130041:
                stringId = 2131624694;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130042:
                stringId = 2131624939;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130043:
                stringId = 2131624573;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            case 130044:
                stringId = 2131624940;
                solutionId = 2131624637;
                titleId = 2131624509;
                break;
            // Passes the same id as message and title, so the heading shown to the user and the
            // reason written to the log are the same string. Case 1004 does the same with
            // 2131624377.
            case 130045:
                stringId = 2131624851;
                solutionId = 2131624637;
                titleId = 2131624851;
                break;
            // 130046 and 130047 share title 2131624880, and 130048 to 130050 share title
            // 2131623969. None of these five sets a solution, so each shows the preset 2131624055
            // on its second line.
            case 130046:
                stringId = 2131624883;
                titleId = 2131624880;
                break;
            case 130047:
                stringId = 2131624879;
                titleId = 2131624880;
                break;
            case 130048:
                stringId = 2131624974;
                titleId = 2131623969;
                break;
            case 130049:
                stringId = 2131624975;
                titleId = 2131623969;
                break;
            case 130050:
                stringId = 2131624973;
                titleId = 2131623969;
                break;
            case 130051:
                stringId = 2131624864;
                solutionId = 2131624648;
                titleId = 2131624856;
                break;
            // 130091 and 1300091 share solution 2131624106 and title 2131624105 but have different
            // messages. Likewise, 130096 and 1300096 share solution 2131624103 and title
            // 2131624104. Because the message only goes to the log, each pair returns identical
            // text apart from the bracketed code.
            case 130091:
                stringId = 2131624132;
                solutionId = 2131624106;
                titleId = 2131624105;
                break;
            case 130096:
                stringId = 2131624133;
                solutionId = 2131624103;
                titleId = 2131624104;
                break;
            // 141001 to 144000 share title 2131624258. Of these five labels, only 141001 sets no
            // solution, so it shows the preset 2131624055 while the other four show 2131624637.
            case 141001:
                stringId = 2131624540;
                titleId = 2131624258;
                break;
            case 141006:
                stringId = 2131624042;
                solutionId = 2131624637;
                titleId = 2131624258;
                break;
            case 141007:
                stringId = 2131624372;
                solutionId = 2131624637;
                titleId = 2131624258;
                break;
            case 143004:
                stringId = 2131624357;
                solutionId = 2131624637;
                titleId = 2131624258;
                break;
            case 144000:
                stringId = 2131624908;
                solutionId = 2131624637;
                titleId = 2131624258;
                break;
            // Start of the 1000001 to 1000073 labels, all titled 2131624114. From 1000001 to
            // 1000031 most set no solution and keep the preset 2131624055; the exceptions are
            // 1000002, 1000003, 1000029 and 1000030. From 1000032 onward, every case sets solution
            // 2131624754.
            case 1000001:
                stringId = 2131624907;
                titleId = 2131624114;
                break;
            case 1000002:
                stringId = 2131624392;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000003:
                stringId = 2131624171;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000004:
                stringId = 2131624396;
                titleId = 2131624114;
                break;
            case 1000005:
                stringId = 2131624390;
                titleId = 2131624114;
                break;
            case 1000006:
                stringId = 2131624774;
                titleId = 2131624114;
                break;
            case 1000007:
                stringId = 2131624389;
                titleId = 2131624114;
                break;
            case 1000008:
                stringId = 2131624801;
                titleId = 2131624114;
                break;
            case 1000009:
                stringId = 2131624800;
                titleId = 2131624114;
                break;
            case 1000010:
                stringId = 2131624227;
                titleId = 2131624114;
                break;
            case 1000011:
                stringId = 2131624226;
                titleId = 2131624114;
                break;
            case 1000012:
                stringId = 2131624191;
                titleId = 2131624114;
                break;
            case 1000013:
                stringId = 2131624180;
                titleId = 2131624114;
                break;
            case 1000014:
                stringId = 2131624192;
                titleId = 2131624114;
                break;
            case 1000015:
                stringId = 2131624969;
                titleId = 2131624114;
                break;
            case 1000016:
                stringId = 2131624214;
                titleId = 2131624114;
                break;
            case 1000017:
                stringId = 2131624871;
                titleId = 2131624114;
                break;
            case 1000018:
                stringId = 2131624556;
                titleId = 2131624114;
                break;
            // 1000019 and 1000041 use the same message id 2131624627, but only 1000041 sets
            // solution 2131624754. The two codes log the same reason but return different second
            // lines.
            case 1000019:
                stringId = 2131624627;
                titleId = 2131624114;
                break;
            case 1000020:
                stringId = 2131624188;
                titleId = 2131624114;
                break;
            case 1000021:
                stringId = 2131624016;
                titleId = 2131624114;
                break;
            case 1000022:
                stringId = 2131624557;
                titleId = 2131624114;
                break;
            // 1000023 shares message 2131624183 with 1000046. As with 1000019 and 1000041, the
            // later code adds solution 2131624754 while the earlier one keeps the preset.
            case 1000023:
                stringId = 2131624183;
                titleId = 2131624114;
                break;
            case 1000024:
                stringId = 2131624568;
                titleId = 2131624114;
                break;
            case 1000025:
                stringId = 2131624187;
                titleId = 2131624114;
                break;
            case 1000026:
                stringId = 2131624199;
                titleId = 2131624114;
                break;
            case 1000027:
                stringId = 2131624236;
                titleId = 2131624114;
                break;
            case 1000028:
                stringId = 2131624373;
                titleId = 2131624114;
                break;
            case 1000029:
                stringId = 2131624211;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000030:
                stringId = 2131624015;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000031:
                stringId = 2131624207;
                titleId = 2131624114;
                break;
            case 1000032:
                stringId = 2131624205;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000033:
                stringId = 2131624220;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000034:
                stringId = 2131624507;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000035:
                stringId = 2131624670;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000036:
                stringId = 2131624810;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000037:
                stringId = 2131624123;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000038:
                stringId = 2131624858;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000039:
                stringId = 2131625008;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            // 1000040 and 1000059 are stacked labels sharing one body, so they always produce the
            // same three ids. 1000059 sits out of numeric order here, which Java allows.
            case 1000040:
            case 1000059:
                stringId = 2131625007;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000041:
                stringId = 2131624627;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000042:
                stringId = 2131624209;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000043:
                stringId = 2131624200;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000044:
                stringId = 2131625014;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000045:
                stringId = 2131624626;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000046:
                stringId = 2131624183;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000047:
                stringId = 2131624740;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000048:
                stringId = 2131624378;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000049:
                stringId = 2131624783;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000050:
                stringId = 2131624225;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000051:
                stringId = 2131624190;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000052:
                stringId = 2131624808;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000053:
                stringId = 2131624831;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000054:
                stringId = 2131624835;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000055:
                stringId = 2131624186;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000056:
                stringId = 2131624219;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000057:
                stringId = 2131624857;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000058:
                stringId = 2131624863;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000060:
                stringId = 2131624182;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            case 1000061:
                stringId = 2131624181;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            // normalizeErrorCode also folds 1000063 to 1000072 into 1000062, so this body serves
            // eleven codes. A separate case for any of 1000063 to 1000072 would never be reached.
            case 1000062:
                stringId = 2131624185;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            // After folding, this body serves every code from 1000073 to 1000272, two hundred in
            // all. A label anywhere from 1000074 to 1000272 would be unreachable, and 1000273
            // falls to default.
            case 1000073:
                stringId = 2131624184;
                solutionId = 2131624754;
                titleId = 2131624114;
                break;
            // Start of the 1200001 to 1200012 labels. None of these cases sets a title, so all
            // show the preset 2131624536. Those that also omit a solution (1200002 to 1200005 and
            // 1200010) show the preset solution 2131624055, and their returned text differs only
            // in the code.
            case 1200001:
                stringId = 2131624859;
                solutionId = 2131624637;
                break;
            case 1200002:
                stringId = 2131624581;
                break;
            case 1200003:
                stringId = 2131624193;
                break;
            case 1200004:
                stringId = 2131624860;
                break;
            case 1200005:
                stringId = 2131624584;
                break;
            case 1200006:
                stringId = 2131624583;
                solutionId = 2131624637;
                break;
            case 1200007:
                stringId = 2131624579;
                solutionId = 2131624637;
                break;
            case 1200008:
                stringId = 2131624580;
                solutionId = 2131624637;
                break;
            case 1200009:
                stringId = 2131624263;
                solutionId = 2131624637;
                break;
            case 1200010:
                stringId = 2131624587;
                break;
            case 1200011:
                stringId = 2131624248;
                solutionId = 2131624637;
                break;
            case 1200012:
                stringId = 2131624921;
                solutionId = 2131624637;
                break;
            // 1300001 to 1300007 (there is no 1300005) and 1300050 set only a message, so they
            // return both preset texts. Since the message is not part of the returned string,
            // these seven codes differ for the user only in the bracketed number.
            case 1300001:
                stringId = 2131624044;
                break;
            case 1300002:
                stringId = 2131624045;
                break;
            case 1300003:
                stringId = 2131624051;
                break;
            case 1300004:
                stringId = 2131624038;
                break;
            case 1300006:
                stringId = 2131624041;
                break;
            case 1300007:
                stringId = 2131624036;
                break;
            case 1300050:
                stringId = 2131624049;
                break;
            case 1300051:
                stringId = 2131624576;
                solutionId = 2131624637;
                break;
            case 1300052:
                stringId = 2131624034;
                solutionId = 2131624637;
                break;
            case 1300061:
                stringId = 2131624368;
                solutionId = 2131624637;
                break;
            case 1300062:
                stringId = 2131624366;
                solutionId = 2131624854;
                break;
            // 1300063 sets title 2131625015, unlike most 13000xx codes around it, and it is the
            // only case using solution 2131624644.
            case 1300063:
                stringId = 2131624345;
                solutionId = 2131624644;
                titleId = 2131625015;
                break;
            case 1300064:
                stringId = 2131624137;
                solutionId = 2131624637;
                break;
            case 1300065:
                stringId = 2131624364;
                solutionId = 2131624854;
                break;
            case 1300066:
                stringId = 2131624347;
                solutionId = 2131624854;
                break;
            case 1300067:
                stringId = 2131624946;
                solutionId = 2131624854;
                break;
            case 1300068:
                stringId = 2131624350;
                solutionId = 2131624854;
                break;
            case 1300069:
                stringId = 2131624246;
                solutionId = 2131624854;
                break;
            // 1300062, 1300065 to 1300077, 1300079 and 1300082 to 1300084 use solution 2131624854,
            // as does 1300401 later. 1300078 has no case, so it goes to default rather than
            // joining this group.
            case 1300070:
                stringId = 2131624176;
                solutionId = 2131624854;
                break;
            case 1300071:
                stringId = 2131624275;
                solutionId = 2131624854;
                break;
            case 1300072:
                stringId = 2131624565;
                solutionId = 2131624854;
                break;
            case 1300073:
                stringId = 2131624195;
                solutionId = 2131624854;
                break;
            case 1300074:
                stringId = 2131624361;
                solutionId = 2131624854;
                break;
            case 1300075:
                stringId = 2131624174;
                solutionId = 2131624854;
                break;
            case 1300076:
                stringId = 2131624203;
                solutionId = 2131624854;
                break;
            case 1300077:
                stringId = 2131624197;
                solutionId = 2131624854;
                break;
            case 1300079:
                stringId = 2131624569;
                solutionId = 2131624854;
                break;
            case 1300080:
                // 1300080 sets title 2131624126, used by no other case. Its partner 1300280
                // further down keeps the preset title.
                stringId = 2131624071;
                solutionId = 2131624637;
                titleId = 2131624126;
                break;
            case 1300081:
                stringId = 2131624742;
                solutionId = 2131624637;
                break;
            case 1300082:
                stringId = 2131624728;
                solutionId = 2131624854;
                break;
            case 1300083:
                stringId = 2131624606;
                solutionId = 2131624854;
                break;
            case 1300084:
                stringId = 2131623963;
                solutionId = 2131624854;
                break;
            // 1300085 and 1300086 set only a message and so keep both presets, while 1300285 and
            // 1300286 further down set solution 2131624637.
            case 1300085:
                stringId = 2131624032;
                break;
            case 1300086:
                stringId = 2131624030;
                break;
            case 1300091:
                stringId = 2131624141;
                solutionId = 2131624106;
                titleId = 2131624105;
                break;
            // 1300094 is the only case with solution 2131624638 and with title 2131624850.
            case 1300094:
                stringId = 2131624874;
                solutionId = 2131624638;
                titleId = 2131624850;
                break;
            case 1300096:
                stringId = 2131624140;
                solutionId = 2131624103;
                titleId = 2131624104;
                break;
            // Many labels from here on are the 13000xx labels plus 200, such as 1300001 and
            // 1300201, 1300050 and 1300250, or 1300062 and 1300262, each with its own message id.
            // For every such pair where the 13000xx code uses solution 2131624854, the 13002xx
            // code uses 2131624855 or 2131624637. Not every 13002xx label has a partner; for
            // example, 1300260 does.
            case 1300201:
                stringId = 2131624043;
                break;
            case 1300202:
                stringId = 2131624046;
                break;
            case 1300203:
                stringId = 2131624052;
                break;
            case 1300204:
                stringId = 2131624039;
                break;
            case 1300206:
                stringId = 2131624040;
                break;
            case 1300207:
                stringId = 2131624037;
                break;
            case 1300250:
                stringId = 2131624050;
                break;
            case 1300251:
                stringId = 2131624577;
                break;
            case 1300252:
                stringId = 2131624035;
                break;
            case 1300260:
                stringId = 2131624848;
                solutionId = 2131624637;
                break;
            case 1300261:
                stringId = 2131624369;
                solutionId = 2131624855;
                break;
            case 1300262:
                stringId = 2131624367;
                solutionId = 2131624855;
                break;
            case 1300263:
                stringId = 2131624346;
                solutionId = 2131624855;
                break;
            // 1300264 sets only a message and keeps both presets, while its counterpart 1300064
            // sets solution 2131624637.
            case 1300264:
                stringId = 2131624136;
                break;
            case 1300265:
                stringId = 2131624365;
                solutionId = 2131624855;
                break;
            case 1300266:
                stringId = 2131624348;
                solutionId = 2131624637;
                break;
            case 1300267:
                stringId = 2131624352;
                solutionId = 2131624637;
                break;
            case 1300268:
                stringId = 2131624351;
                solutionId = 2131624855;
                break;
            case 1300269:
                stringId = 2131624247;
                solutionId = 2131624855;
                break;
            case 1300270:
                stringId = 2131624177;
                solutionId = 2131624637;
                break;
            case 1300271:
                stringId = 2131624178;
                solutionId = 2131624637;
                break;
            case 1300272:
                stringId = 2131624566;
                solutionId = 2131624637;
                break;
            case 1300273:
                stringId = 2131624196;
                solutionId = 2131624637;
                break;
            case 1300274:
                stringId = 2131624341;
                solutionId = 2131624637;
                break;
            case 1300275:
                stringId = 2131624175;
                solutionId = 2131624637;
                break;
            case 1300276:
                stringId = 2131624204;
                solutionId = 2131624637;
                break;
            case 1300277:
                stringId = 2131624198;
                solutionId = 2131624637;
                break;
            case 1300279:
                stringId = 2131624570;
                solutionId = 2131624855;
                break;
            case 1300280:
                stringId = 2131624072;
                solutionId = 2131624637;
                break;
            case 1300281:
                stringId = 2131624743;
                solutionId = 2131624637;
                break;
            case 1300282:
                stringId = 2131624729;
                solutionId = 2131624855;
                break;
            // 1300283 and 1300284 set their own titles, 2131625018 and 2131624468, although
            // 1300083 and 1300084 above set none and show the preset title.
            case 1300283:
                stringId = 2131624607;
                solutionId = 2131624637;
                titleId = 2131625018;
                break;
            case 1300284:
                stringId = 2131623964;
                solutionId = 2131624637;
                titleId = 2131624468;
                break;
            case 1300285:
                stringId = 2131624033;
                solutionId = 2131624637;
                break;
            case 1300286:
                stringId = 2131624031;
                solutionId = 2131624637;
                break;
            // 1300401 stands alone in the 13004xx range and uses solution 2131624854 with no
            // title, matching much of the 13000xx group.
            case 1300401:
                stringId = 2131624727;
                solutionId = 2131624854;
                break;
            // Start of the 1400001 to 1400025 labels, titled 2131624118 like the 1403xxx and
            // 1410xxx groups below. 1400001 to 1400022 use solution 2131624755, and 1400023 to
            // 1400025 use 2131624637.
            case 1400001:
                stringId = 2131624189;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400002:
                stringId = 2131624172;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400003:
                stringId = 2131624802;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400004:
                stringId = 2131624206;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400005:
                stringId = 2131624218;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400006:
                stringId = 2131624221;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400007:
                stringId = 2131624173;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400008:
                stringId = 2131624215;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400009:
                stringId = 2131624166;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400010:
                stringId = 2131624779;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400011:
                stringId = 2131624169;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400012:
                stringId = 2131624168;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400013:
                stringId = 2131624208;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400014:
                stringId = 2131624217;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400015:
                stringId = 2131624194;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400016:
                stringId = 2131624394;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400017:
                stringId = 2131624296;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400018:
                stringId = 2131624298;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400019:
                stringId = 2131624934;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400020:
                stringId = 2131624933;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400021:
                stringId = 2131624119;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400022:
                stringId = 2131624582;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1400023:
                stringId = 2131624260;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1400024:
                stringId = 2131624297;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1400025:
                stringId = 2131624029;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            // 1401001 to 1401021 pair a message with title 2131624621 and set no solution. The
            // 1402001 to 1402021 labels below are these labels plus 1000 but set only a message,
            // so they show the preset title instead.
            case 1401001:
                stringId = 2131624544;
                titleId = 2131624621;
                break;
            case 1401002:
                stringId = 2131624845;
                titleId = 2131624621;
                break;
            case 1401003:
                stringId = 2131624069;
                titleId = 2131624621;
                break;
            case 1401004:
                stringId = 2131624753;
                titleId = 2131624621;
                break;
            case 1401005:
                stringId = 2131624787;
                titleId = 2131624621;
                break;
            case 1401006:
                stringId = 2131624399;
                titleId = 2131624621;
                break;
            case 1401007:
                stringId = 2131624603;
                titleId = 2131624621;
                break;
            case 1401008:
                stringId = 2131624233;
                titleId = 2131624621;
                break;
            case 1401009:
                stringId = 2131624696;
                titleId = 2131624621;
                break;
            case 1401010:
                stringId = 2131624060;
                titleId = 2131624621;
                break;
            case 1401011:
                stringId = 2131624564;
                titleId = 2131624621;
                break;
            case 1401012:
                stringId = 2131624760;
                titleId = 2131624621;
                break;
            case 1401013:
                stringId = 2131624295;
                titleId = 2131624621;
                break;
            case 1401014:
                stringId = 2131624048;
                titleId = 2131624621;
                break;
            case 1401015:
                stringId = 2131625017;
                titleId = 2131624621;
                break;
            case 1401016:
                stringId = 2131624340;
                titleId = 2131624621;
                break;
            case 1401017:
                stringId = 2131624332;
                titleId = 2131624621;
                break;
            case 1401018:
                stringId = 2131624334;
                titleId = 2131624621;
                break;
            case 1401019:
                stringId = 2131624336;
                titleId = 2131624621;
                break;
            case 1401020:
                stringId = 2131624338;
                titleId = 2131624621;
                break;
            case 1401021:
                stringId = 2131624798;
                titleId = 2131624621;
                break;
            // The 1401101 to 1401505 labels are sparse: 1401101, 1401200, 1401307, 1401400 to
            // 1401405 and 1401500 to 1401505. Each sets solution 2131624847 and no title. Codes in
            // the gaps, such as 1401102 or 1401406, go to default.
            case 1401101:
                stringId = 2131624300;
                solutionId = 2131624847;
                break;
            case 1401200:
                stringId = 2131624302;
                solutionId = 2131624847;
                break;
            case 1401307:
                stringId = 2131624304;
                solutionId = 2131624847;
                break;
            case 1401400:
                stringId = 2131624306;
                solutionId = 2131624847;
                break;
            case 1401401:
                stringId = 2131624308;
                solutionId = 2131624847;
                break;
            case 1401402:
                stringId = 2131624310;
                solutionId = 2131624847;
                break;
            case 1401403:
                stringId = 2131624312;
                solutionId = 2131624847;
                break;
            case 1401404:
                stringId = 2131624314;
                solutionId = 2131624847;
                break;
            case 1401405:
                stringId = 2131624316;
                solutionId = 2131624847;
                break;
            case 1401500:
                stringId = 2131624318;
                solutionId = 2131624847;
                break;
            case 1401501:
                stringId = 2131624320;
                solutionId = 2131624847;
                break;
            case 1401502:
                stringId = 2131624322;
                solutionId = 2131624847;
                break;
            case 1401503:
                stringId = 2131624324;
                solutionId = 2131624847;
                break;
            case 1401504:
                stringId = 2131624326;
                solutionId = 2131624847;
                break;
            case 1401505:
                stringId = 2131624328;
                solutionId = 2131624847;
                break;
            // Message-only cases: all 21 codes from 1402001 to 1402021 return the same preset
            // title and solution lines and differ only in the bracketed number.
            case 1402001:
                stringId = 2131624543;
                break;
            case 1402002:
                stringId = 2131624844;
                break;
            case 1402003:
                stringId = 2131624068;
                break;
            case 1402004:
                stringId = 2131624752;
                break;
            case 1402005:
                stringId = 2131624786;
                break;
            case 1402006:
                stringId = 2131624398;
                break;
            case 1402007:
                stringId = 2131624602;
                break;
            case 1402008:
                stringId = 2131624232;
                break;
            case 1402009:
                stringId = 2131624695;
                break;
            case 1402010:
                stringId = 2131624059;
                break;
            case 1402011:
                stringId = 2131624563;
                break;
            case 1402012:
                stringId = 2131624759;
                break;
            case 1402013:
                stringId = 2131624294;
                break;
            case 1402014:
                stringId = 2131624047;
                break;
            case 1402015:
                stringId = 2131625016;
                break;
            case 1402016:
                stringId = 2131624339;
                break;
            case 1402017:
                stringId = 2131624331;
                break;
            case 1402018:
                stringId = 2131624333;
                break;
            case 1402019:
                stringId = 2131624335;
                break;
            case 1402020:
                stringId = 2131624337;
                break;
            case 1402021:
                stringId = 2131624797;
                break;
            // Uses the same label pattern as 1401101 to 1401505 with 1402 in front, and solution
            // 2131624846 instead of 2131624847; again no title is set.
            case 1402101:
                stringId = 2131624299;
                solutionId = 2131624846;
                break;
            case 1402200:
                stringId = 2131624301;
                solutionId = 2131624846;
                break;
            case 1402307:
                stringId = 2131624303;
                solutionId = 2131624846;
                break;
            case 1402400:
                stringId = 2131624305;
                solutionId = 2131624846;
                break;
            case 1402401:
                stringId = 2131624307;
                solutionId = 2131624846;
                break;
            case 1402402:
                stringId = 2131624309;
                solutionId = 2131624846;
                break;
            case 1402403:
                stringId = 2131624311;
                solutionId = 2131624846;
                break;
            case 1402404:
                stringId = 2131624313;
                solutionId = 2131624846;
                break;
            case 1402405:
                stringId = 2131624315;
                solutionId = 2131624846;
                break;
            case 1402500:
                stringId = 2131624317;
                solutionId = 2131624846;
                break;
            case 1402501:
                stringId = 2131624319;
                solutionId = 2131624846;
                break;
            case 1402502:
                stringId = 2131624321;
                solutionId = 2131624846;
                break;
            case 1402503:
                stringId = 2131624323;
                solutionId = 2131624846;
                break;
            case 1402504:
                stringId = 2131624325;
                solutionId = 2131624846;
                break;
            case 1402505:
                stringId = 2131624327;
                solutionId = 2131624846;
                break;
            // 1403001 to 1403017 keep title 2131624118 and choose the solution per code among
            // 2131624637, 2131624056 and 2131624755. Solution 2131624056 appears only in the
            // 1403xxx and 1410xxx groups.
            case 1403001:
                stringId = 2131624124;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1403002:
                stringId = 2131624109;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403003:
                stringId = 2131624134;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403004:
                stringId = 2131624469;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403005:
                stringId = 2131624780;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403006:
                stringId = 2131623960;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403007:
                stringId = 2131624651;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403008:
                stringId = 2131624142;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403009:
                stringId = 2131624877;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403010:
                stringId = 2131624329;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403011:
                stringId = 2131624293;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403012:
                stringId = 2131624139;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1403013:
                stringId = 2131624138;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1403014:
                stringId = 2131624330;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1403015:
                stringId = 2131624782;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403016:
                stringId = 2131624261;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1403017:
                stringId = 2131624262;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            // 1410001 to 1410030 also use title 2131624118, with solutions drawn from the same
            // three ids as the 1403xxx group, plus one exception at 1410008.
            case 1410001:
                stringId = 2131624355;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410002:
                stringId = 2131624356;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410003:
                stringId = 2131624278;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1410004:
                stringId = 2131624280;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1410005:
                stringId = 2131624276;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1410006:
                stringId = 2131624277;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1410007:
                stringId = 2131624286;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            // 1410008 is the only case with solution 2131624382.
            case 1410008:
                stringId = 2131624279;
                solutionId = 2131624382;
                titleId = 2131624118;
                break;
            case 1410009:
                stringId = 2131624272;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1410010:
                stringId = 2131624274;
                solutionId = 2131624056;
                titleId = 2131624118;
                break;
            case 1410011:
                stringId = 2131624380;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1410012:
                stringId = 2131624282;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1410013:
                stringId = 2131624283;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410014:
                stringId = 2131624349;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410015:
                stringId = 2131624354;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410016:
                stringId = 2131624281;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410017:
                stringId = 2131624285;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410018:
                stringId = 2131624273;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410019:
                stringId = 2131624287;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410020:
                stringId = 2131624288;
                solutionId = 2131624755;
                titleId = 2131624118;
                break;
            case 1410021:
                stringId = 2131624284;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410022:
                stringId = 2131624290;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410023:
                stringId = 2131624482;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410024:
                stringId = 2131624371;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410025:
                stringId = 2131624289;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410026:
                stringId = 2131624267;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410027:
                stringId = 2131624268;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410028:
                stringId = 2131624070;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410029:
                stringId = 2131624237;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            case 1410030:
                stringId = 2131624875;
                solutionId = 2131624637;
                titleId = 2131624118;
                break;
            // Start of the 1500001 to 1500018 labels. All have title 2131624117 and, except
            // 1500005 and 1500013, solution 2131624637.
            case 1500001:
                stringId = 2131624167;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500002:
                stringId = 2131624201;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500003:
                stringId = 2131624228;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500004:
                stringId = 2131624202;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            // 1500005 and 1500013 are stacked labels sharing one body, and they are the only users
            // of solution 2131624381.
            case 1500005:
            case 1500013:
                stringId = 2131624379;
                solutionId = 2131624381;
                titleId = 2131624117;
                break;
            case 1500006:
                stringId = 2131624238;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500007:
                stringId = 2131624942;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500008:
                stringId = 2131624866;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500009:
                stringId = 2131624022;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500010:
                stringId = 2131624212;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500011:
                stringId = 2131625010;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500012:
                stringId = 2131624585;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500014:
                stringId = 2131624120;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500015:
                stringId = 2131625011;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500016:
                stringId = 2131624843;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1500017:
                stringId = 2131624842;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            // Folding maps 1500019 to 1500218 onto 1500018, so this body covers 201 codes. A label
            // anywhere in that span would be unreachable.
            case 1500018:
                stringId = 2131624734;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            // After folding, this body also serves 1510002 to 1510201, 201 codes in total. The
            // next labels start at 1510202, just past the end of that range, so those codes match
            // their own cases directly.
            case 1510001:
                stringId = 2131624825;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1510202:
                stringId = 2131624943;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1510203:
                stringId = 2131624941;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1510204:
                stringId = 2131624358;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            case 1510205:
                stringId = 2131624559;
                solutionId = 2131624637;
                titleId = 2131624117;
                break;
            // 1600001 to 1600006 share title 2131624116 and solution 2131624637 and differ only in
            // message, so their returned text is the same apart from the code.
            case 1600001:
                stringId = 2131624222;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            case 1600002:
                stringId = 2131624223;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            case 1600003:
                stringId = 2131624739;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            case 1600004:
                stringId = 2131624170;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            case 1600005:
                stringId = 2131624179;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            case 1600006:
                stringId = 2131624224;
                solutionId = 2131624637;
                titleId = 2131624116;
                break;
            // 1700001 and the sparse 17103xx and 17104xx labels share title 2131624115 and
            // solution 2131624637. Codes between them, for example 1710303 or 1710405, have no
            // case and go to default.
            case 1700001:
                stringId = 2131624746;
                solutionId = 2131624637;
                titleId = 2131624115;
                break;
            case 1710302:
                stringId = 2131624266;
                solutionId = 2131624637;
                titleId = 2131624115;
                break;
            case 1710403:
                stringId = 2131624269;
                solutionId = 2131624637;
                titleId = 2131624115;
                break;
            case 1710404:
                stringId = 2131624270;
                solutionId = 2131624637;
                titleId = 2131624115;
                break;
            case 1710416:
                stringId = 2131624271;
                solutionId = 2131624637;
                titleId = 2131624115;
                break;
            // Repeats case -73's three ids exactly. Changing the text for one of these codes means
            // editing both bodies, or stacking the two labels if they must stay identical.
            case -24:
                stringId = 2131624869;
                solutionId = 2131624634;
                titleId = 2131625022;
                break;
            case -23:
                stringId = 2131624595;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case -22:
                stringId = 2131624593;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            // -21 takes title 2131623973, shared with cases 1300 and 1002, but uses solution
            // 2131624642 rather than their 2131624634.
            case -21:
                stringId = 2131623966;
                solutionId = 2131624642;
                titleId = 2131623973;
                break;
            case -20:
                stringId = 2131624852;
                solutionId = 2131624637;
                titleId = 2131624902;
                break;
            case -19:
                stringId = 2131624385;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case -9:
                stringId = 2131623995;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // -8 is the only case using solution 2131624639 and title 2131623968.
            case -8:
                stringId = 2131624749;
                solutionId = 2131624639;
                titleId = 2131623968;
                break;
            case -7:
                stringId = 2131624343;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // -6 and -5 set a message and a solution but no title, so both show the preset title
            // 2131624536.
            case -6:
                stringId = 2131623962;
                solutionId = 2131624637;
                break;
            case -5:
                stringId = 2131624788;
                solutionId = 2131624637;
                break;
            // -4 and -3 each pick their own title. Title 2131624561 for -3 is also used by case
            // 1000.
            case -4:
                stringId = 2131624400;
                solutionId = 2131624637;
                titleId = 2131624900;
                break;
            case -3:
                stringId = 2131624547;
                solutionId = 2131624637;
                titleId = 2131624561;
                break;
            case -2:
                stringId = 2131624000;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            case -1:
                stringId = 2131624393;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            // Shares message 2131624751 and title 2131624750 with case 1, but uses solution
            // 2131624642 instead of 2131624637.
            case 201:
                stringId = 2131624751;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case 202:
                stringId = 2131623965;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case 203:
                stringId = 2131624828;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            case 204:
                stringId = 2131624391;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case 205:
                stringId = 2131624477;
                solutionId = 2131624642;
                titleId = 2131624750;
                break;
            case 206:
                stringId = 2131624785;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            // 1000 to 1006 form one consecutive run. 1003 to 1006 each carry their own title, and
            // 1005 and 1006 are the only users of solution 2131624643.
            case 1000:
                stringId = 2131624359;
                solutionId = 2131624637;
                titleId = 2131624561;
                break;
            case 1001:
                stringId = 2131624066;
                solutionId = 2131624637;
                titleId = 2131624750;
                break;
            case 1002:
                stringId = 2131624861;
                solutionId = 2131624634;
                titleId = 2131623973;
                break;
            case 1003:
                stringId = 2131623970;
                solutionId = 2131624634;
                titleId = 2131623976;
                break;
            // Uses one id for both message and title, like 130045, and is the only case using
            // solution 2131624635.
            case 1004:
                stringId = 2131624377;
                solutionId = 2131624635;
                titleId = 2131624377;
                break;
            case 1005:
                stringId = 2131624937;
                solutionId = 2131624643;
                titleId = 2131625021;
                break;
            case 1006:
                stringId = 2131624862;
                solutionId = 2131624643;
                titleId = 2131625020;
                break;
            // 111002 to 111011 all use solution 2131624637. Their titles are 2131624621, except
            // 111006 (2131625023) and 111007, which sets none and keeps the preset. 111001 has no
            // case and goes to default.
            case 111002:
                stringId = 2131624920;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111003:
                stringId = 2131624631;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111004:
                stringId = 2131624630;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111005:
                stringId = 2131624007;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111006:
                stringId = 2131624613;
                solutionId = 2131624637;
                titleId = 2131625023;
                break;
            case 111007:
                stringId = 2131624620;
                solutionId = 2131624637;
                break;
            case 111008:
                stringId = 2131624024;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111009:
                stringId = 2131624112;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111010:
                stringId = 2131624955;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 111011:
                stringId = 2131624113;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // The 112021 to 112053 labels sit here rather than beside the other 1120xx codes;
            // their position has no effect on matching.
            case 112021:
                stringId = 2131624799;
                titleId = 2131624621;
                break;
            case 112022:
                stringId = 2131624803;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112023:
                stringId = 2131624013;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112024:
                stringId = 2131624471;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112025:
                stringId = 2131624650;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112026:
                stringId = 2131623961;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112027:
                stringId = 2131624741;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112028:
                stringId = 2131624733;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112029:
                stringId = 2131624781;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112030:
                stringId = 2131625012;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112031:
                stringId = 2131624591;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112032:
                stringId = 2131624600;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112041:
                stringId = 2131624397;
                solutionId = 2131624646;
                titleId = 2131624621;
                break;
            case 112042:
                stringId = 2131624344;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112043:
                stringId = 2131624560;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112044:
                stringId = 2131624553;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112045:
                stringId = 2131624148;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112046:
                stringId = 2131624867;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112047:
                stringId = 2131624554;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112048:
                stringId = 2131624098;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112049:
                stringId = 2131624551;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112050:
                stringId = 2131624558;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112051:
                stringId = 2131624909;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            case 112052:
                stringId = 2131624470;
                titleId = 2131624621;
                break;
            case 112053:
                stringId = 2131624552;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
            // Reached by any code that no label matches after folding, for example 0, 3, 1300078
            // or 1000273 (one past the 1000073 range). It sets all three ids, so unlisted codes
            // never show the presets from the top of the method.
            default:
                stringId = 2131624910;
                solutionId = 2131624637;
                titleId = 2131624621;
                break;
        }
        return buildMessage(errCode, stringId, solutionId, titleId);
    }

    /**
     * Resolves the three ids and formats the result. Only title and solution reach the returned
     * string; msg goes to the log alone. Two codes with equal title and solution ids therefore
     * return text that differs only in the bracketed code. For example, with resources present,
     * 1000100 returns the text of 2131624114, a newline, the text of 2131624754, a newline and
     * (1000100).
     */
    private static String buildMessage(int errCode, int msgResId, int solutionResId, int titleResId) {
        // The null checks that follow cover a missing Context or Resources. In either case res
        // stays null and the fixed texts are used instead of any lookup.
        Context context = ApplicationInfo.getContext();
        Resources res = null;
        if(context != null) {
            res = context.getResources();
        }
        String msg, solution, title;
        // All three lookups sit in one branch, so each result comes either wholly from resources
        // or wholly from the fixed texts, never a mix. Each getString call throws
        // Resources.NotFoundException when its id is absent, and the exception passes straight out
        // of getErrorMessage.
        if (res != null) {
            msg = res.getString(msgResId);
            solution = res.getString(solutionResId);
            title = res.getString(titleResId);
        } else {
            // Fixed Chinese texts for message, solution and title, used whenever no Resources
            // object is available. They do not depend on the code, so in that state every code
            // returns the same first two lines and only the bracketed number varies.
            msg = "未知错误";
            solution = "请联系客服, 将问题反馈给我们, 谢谢";
            title = "播放失败";
        }
        // Passes the code, message and solution to LogUtil.e under the tag ErrorMsgUtil; the title
        // is not part of this line. Giving Locale.CHINA explicitly makes the %d formatting
        // independent of the device's default locale.
        LogUtil.e("ErrorMsgUtil",String.format(Locale.CHINA, "错误码: %d, 错误原因: %s, 推荐解决方式: %s", errCode, msg, solution));
        // The returned layout is title, newline, solution, newline, then the caller's code in
        // parentheses; a code of -1 ends with (-1). Splitting on the newline character yields
        // exactly three parts unless a resource text itself contains a newline.
        return String.format(Locale.CHINA, "%s\n%s\n(%d)", title, solution, errCode);
    }

    /**
     * 同一类码用同一个数字表示
     */
    private static int normalizeErrorCode(int code) {
        // Each range maps to its lowest value, which is also the switch's only label inside that
        // range. The four ranges do not overlap: 1000062 to 1000072 ends right before 1000073 to
        // 1000272, and the two 15xxxxx ranges are 1500018 to 1500218 and 1510001 to 1510201. Codes
        // outside all four, including negatives and 0, come back unchanged. Only comparisons are
        // done, so no input can overflow.
        int value;
        // Example: 1000068 becomes 1000062, while 1000061 lies below the range, stays as it is and
        // matches its own case.
        if(code >= 1000062 && code <= 1000072) {
            value = 1000062;
        } else if(code >= 1000073 && code <= 1000272) {
            // Example: 1000272 becomes 1000073, but 1000273 is left alone and later falls to the
            // switch's default branch.
            value = 1000073;
        } else if(code >= 1500018 && code <= 1500218) {
            // Example: 1500100 becomes 1500018, while 1500017 is untouched and has its own case.
            value = 1500018;
        } else if(code >= 1510001 && code <= 1510201) {
            // Example: 1510150 becomes 1510001, while 1510202 to 1510205 lie past the upper bound
            // and keep their own cases.
            value = 1510001;
        } else {
            value = code;
        }
        // Because the ranges do not overlap, reordering these branches would change no result.
        // Adding a range that overlaps an existing one would matter, since only the first matching
        // branch runs.
        return value;
    }
}
