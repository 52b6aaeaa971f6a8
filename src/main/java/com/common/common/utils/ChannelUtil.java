/*
 * Resolves and persists the app's distribution channel, its numeric ids, the channel group and the
 * region, drawing on manifest meta-data, shared preferences, app config and, in debug mode, marker
 * files on external storage. One lazily created instance holds per-process caches. init must run
 * first, because getChannel, saveChannel, loadRegion, getChannelId and getChannelAdId read the
 * context it stores. getChannel settles on a channel once: a debug file match, then the in-memory
 * value, then the saved preference, and otherwise a uniform or weighted random pick from the
 * '|'-separated meta string. saveChannel writes that pick with its ids so later launches reuse it,
 * and the id text getters compute their values through saveChannelIds, which can call back into
 * getChannel.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import toolkit.PackageUtil;
import codec.XorDecoder;
import com.common.common.AppConfig;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChannelUtil {

    /**
     * Raw channel meta-data, such as "a|b" or "a:3|b:1". It starts empty, so getChannelMeta keeps
     * reloading it for as long as it stays empty.
     */
    @Nullable
    private String channelMeta = "";
    /**
     * Null until first loaded. It becomes "" when the lookup yields nothing, so the meta-data is
     * read only once.
     */
    private String channelGroup;//渠道分组
    private String manifestChannel = "";
    private String publishLocal = "";//PUBLISH_LOCAL

    /**
     * Cached result of getUmengChannel. An empty value means it has not been computed yet.
     */
    private String umengChannel = "";
    /**
     * Position in the channel meta of the channel picked by a debug marker file, or -1 when none
     * matched. getChannelId returns it ahead of any saved id.
     */
    private int channelIndex = -1;
    /**
     * Channel name picked by a debug marker file. getChannel returns it ahead of every other
     * source.
     */
    private String detectedChannel;

    private static final String appKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static final String configKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static final String prefKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static final String fileMarkerKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static String channelGroupKey = "CHANNEL_GROUP";
    /**
     * These keys are not final because the constructor replaces them for SDK-type apps. Being
     * static, the replacement affects every later preference and meta-data lookup.
     */
    private static String channelKey = "UMENG_CHANNEL";
    private static String appChannelKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static String channelIdKey = "UMENG_CHANNEL_ID";
    private static String channelAdIdKey = "UMENG_CHANNEL_AD_ID";

    /**
     * Runs once through getInstance. When the app type is SDK it swaps the static key set, so
     * channel, id, ad id and meta lookups all use the alternate keys.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            //项目为SDK
            channelKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
            appChannelKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
            channelIdKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
            channelAdIdKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile ChannelUtil instance;

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from both constructing an instance.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    private static final Pattern emptyPattern = Pattern.compile("");

    // 测试模式下，根据测试文件是否存在来选定渠道和地区
    private void loadChannelFromFiles(Context context) {
        // Does nothing outside debug mode. Example: with meta "a:3|b:1" and base path P, the first
        // existing file among P_a and P_b sets detectedChannel and channelIndex (0 or 1).
        if (!LogUtil.isDebugMode()) {
            return;
        }
        String newChannel = getChannelMeta();
        // A configured test path overrides the default path built below.
        String channelFilePath = LogUtil.testModelPath;
        if (TextUtils.isEmpty(channelFilePath)) {
            String appKey = CommonUtil.getAppKey(com.common.common.AppResources.StringIds.name, context);
            // The default marker base is the external storage root, then APP_TOOLS, then the app
            // key followed by _CommonTestModel.
            channelFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + appKey + "_CommonTestModel";
        }

        // The scan runs only for multi-channel meta. Any ':weight' part is cut off before the file
        // name is built.
        if (!TextUtils.isEmpty(newChannel) && newChannel.contains("|")) {
            String[] splitStr = newChannel.split("\\|");
            for (int i = 0; i < splitStr.length; i++) {
                String channel = splitStr[i].split(":")[0];
                String dest = channelFilePath + "_" + channel;
                if (new File(dest).exists()) {
                    detectedChannel = channel;
                    channelIndex = i;
                    break;
                }
            }
        }

        String localConfig = getPublishLocal();
        // Scanned only when PUBLISH_LOCAL holds a comma. Each entry needs a ':' part, because the
        // text after it names the marker file; "US:en" checks P_en.
        if (!TextUtils.isEmpty(localConfig) && localConfig.contains(",")) {
            String[] splitStr = localConfig.split(",");
            for (String string : splitStr) {
                String dest = channelFilePath + "_" + string.split(":")[1];
                Log.e(TAG, "init: " + string.split(":")[1]);
                if (new File(dest).exists()) {
                    // loadRegion returns fileRegion before any saved or computed region.
                    fileRegion = string.split(":")[1];
                    break;
                }
            }
        }
    }

    //保存渠道id
    private void saveChannelIds() {
        // Derives both id texts from the stored channel id and the stored ad id.
        int oriChannelId = getInstance().getChannelId();
        int adChannelId = getInstance().getChannelAdId();

        // An ad id of -1 means none is stored or this is not an install build. getChannel is
        // called so that a first pick saves its ids, and then both ids are read again.
        if (-1 == adChannelId) {
            getInstance().getChannel();
            oriChannelId = getInstance().getChannelId();
            adChannelId = getInstance().getChannelAdId();
        }
        int resolvedChannelId = oriChannelId;
        // A channel id of 0 or -1 is replaced: ad id 1 gives 9, and any other ad id gives 0. For
        // example, id -1 with ad id 1 gives channelIdText "9", while adChannelIdText stays "-1".
        if (0 == oriChannelId || -1 == oriChannelId) {
            resolvedChannelId = adChannelId == 1 ? 9 : 0;
        }
        channelIdText = resolvedChannelId + "";
        // adChannelIdText receives the unadjusted channel id, not the value from getChannelAdId.
        adChannelIdText = oriChannelId + "";
        //保存
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", resolvedChannelId);
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", oriChannelId);
    }

    // for ABTest, add a flag to channel
    private String adjustForAbTest(String channel) {
        // Applies only while the ads A/B test flag is on. A trailing '1' becomes '9' and any other
        // ending gets '9' appended: "ch1" becomes "ch9" and "ch" becomes "ch9".
        if (KeyboardUtil.isAdsABTest()) {
            if (channel.endsWith("1")) {
                channel = channel.substring(0, channel.length() - 1) + "9";
            } else {
                channel += "9";
            }
        }
        return channel;
    }

    /**
     * Check if channel meta contains multiple channel
     *
     * @return boolean
     */
    public boolean hasMultiChannels() {
        final String channelMeta = getChannelMeta();
        // Any '|' counts, so a weighted config such as "a:1|b:1" also reports multiple channels.
        return channelMeta != null && channelMeta.contains("|");
    }

    /**
     * Persists the chosen channel and its ids under the current key set and caches the channel in
     * currentChannel, so getChannel returns it without picking again. It needs init to have set
     * the context.
     */
    public String saveChannel(String channel, int channelId, int channelAdId) {
        boolean channelEndWithLocal = AppConfig.getBoolean("channelEndWithLocal", false);
        // A region suffix is added when the channel contains the tested store substring, or for
        // every channel when channelEndWithLocal is set.
        if (channel.contains("google") || channelEndWithLocal) {
            String countryCode = loadRegion();
            // With region "en", "abc" becomes "abc-en". An empty region still adds the dash,
            // giving "abc-".
            channel = channel + "-" + countryCode;
        }

        SharedPreferencesUtil.getInstance().setString(context, channelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(context, channelAdIdKey, channelAdId);
        LogUtil.d(TAG, "渠道" + "," + "channel=" + channel + ", channel id = " + channelId + "" + channelAdId);
        currentChannel = channel;
        return channel;
    }

    private String currentChannel; // cached result of getChannel()

    /**
     * Method to get app channel from the application meta data.
     *
     * @return android Manifest channel
     */
    public String getManifestChannel() {
        // Re-read for as long as it is empty. An exception, for example when there is no meta-data
        // bundle, is printed and the previous value is returned.
        if (TextUtils.isEmpty(manifestChannel)) {
            try {
                manifestChannel = StringUtils.objectToString(PackageUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(appChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manifestChannel;
    }

    private String region; // cached result of getRegion()

    /**
     * Method to read the region, cached in preferences
     * @return String
     */
    public String getRegion() {
        // The first call fixes the value in memory. A saved preference wins; otherwise loadRegion
        // computes the region and it is written back, so it also sticks across launches.
        if (region == null) {
            String region = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (region == null) {
                region = getInstance().loadRegion();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", region);
            }
            this.region = region;
        }
        return region;
    }

    private String firstChannel; // cached result of getFirstChannel()

    public String getFirstChannel() {
        // Persisting the first parsed value keeps it fixed across launches, even if the meta-data
        // changes later.
        if (firstChannel == null) {
            String firstChannel = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (firstChannel == null) {
                firstChannel = getInstance().parseFirstChannel();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", firstChannel);
            }
            this.firstChannel = firstChannel;
        }
        return this.firstChannel;
    }

    public String parseFirstChannel() {
        // Takes the part before the first '|' and strips any ':weight'. "a:3|b:1" gives "a", "x"
        // gives "x", and empty or null meta gives "".
        String firstChannel = "";
        try {
            final String newChannel = getInstance().getChannelMeta();
            if (newChannel != null && !newChannel.isEmpty()) {
                firstChannel = newChannel.split("\\|")[0];
                if (firstChannel.contains(":")) {
                    firstChannel = firstChannel.substring(0, firstChannel.indexOf(":"));
                }
                LogUtil.i(firstChannel + "");
            } else {
                LogUtil.i("渠道标识为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstChannel;
    }

    private String channelIdText; // cached result of getChannelIdText()

    public String getChannelIdText() {
        if (null == channelIdText) {
            // -9999 marks a value that was never saved. In that case saveChannelIds fills both
            // channelIdText and adChannelIdText.
            int channelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == channelId) {
                // 尚未保存，计算并写入preference
                saveChannelIds();
            } else {
                channelIdText = channelId + "";
            }
        }
        return channelIdText;
    }

    /**
     * 渠道分组
     */
    public String getChannelGroup() {
        if (channelGroup == null) {
            try {
                channelGroup = StringUtils.objectToString(PackageUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(channelGroupKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or missing lookup is stored as "", so the meta-data is not read again.
            if (channelGroup == null) {
                channelGroup = "";
            }
        }
        return channelGroup;
    }

    private String adChannelIdText;

    public String getAdChannelIdText() {
        if (null == adChannelIdText) {
            // Uses the same -9999 sentinel. When the value is missing, saveChannelIds sets this
            // field along with channelIdText.
            int channelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == channelId) {
                // 尚未保存，计算并写入preference
                saveChannelIds();
            } else {
                adChannelIdText = channelId + "";
            }
        }
        return adChannelIdText;
    }

    /**
     * 从SharedPreferences获取上次调用getChannel()保存的渠道ID
     */
    public int getChannelId() {
        // A debug marker match overrides the saved id.
        if (channelIndex != -1) {
            return channelIndex;
        }
        int oriChannelId = -1;
        // 读取上次保存的渠道ID
        try {
            // If reading the value as an int throws, it is read again as a string and parsed. Both
            // paths fall back to -1.
            oriChannelId = SharedPreferencesUtil.getInstance().getInt(context, channelIdKey, -1);
        } catch (Exception e) {
            LogUtil.e("获取渠道ID出错:" + e.getMessage());
            try {
                String channelId = SharedPreferencesUtil.getInstance().getString(context, channelIdKey, "-1");
                oriChannelId = StringUtils.parseInt(channelId, -1);
            } catch (Exception ex) {
                LogUtil.e("获取渠道ID出错2:" + ex.getMessage());
            }
        }
        return oriChannelId;
    }

    /**
     * 返回保存的广告渠道ID，非安装版本返回-1
     */
    public int getChannelAdId() {
        // Non-install builds always get -1, whatever value is stored.
        if (!KeyboardUtil.isInstallVersion(context)) {
            return -1;
        }
        int adChannelId = -1;
        // 读取上次保存的渠道ID
        try {
            adChannelId = SharedPreferencesUtil.getInstance().getInt(context, channelAdIdKey, -1);
        } catch (Exception e) {
            LogUtil.e("获取渠道ID出错:" + e.getMessage());
            try {
                String channelId = SharedPreferencesUtil.getInstance().getString(context, channelAdIdKey, "-1");
                adChannelId = StringUtils.parseInt(channelId, -1);
            } catch (Exception ex) {
                LogUtil.e("获取渠道ID出错2:" + ex.getMessage());
            }
        }
        return adChannelId;
    }

    /**
     * @return 返回是否是海外渠道
     */
    public boolean isOverseas() {
        String umengChannel = getUmengChannel();
        // True only on an exact match with one of the three overseas store constants.
        return Channel.GOOGLE.equals(umengChannel) || Channel.SAMSUNG.equals(umengChannel) || Channel.AMAZON.equals(umengChannel);
    }


    private Context context;

    public void init(Context context) {
        // Must run before the channel, id and region methods, which read this context. The debug
        // marker scan runs right after it is stored.
        this.context = context;
        loadChannelFromFiles(context);
    }

    private String fileRegion;

    /**
     * 优先返回测试文件指定的地区，其次是SP中保存的地区，
     * 否则按PublishLocal配置匹配地区并保存到SP。
     *
     * @return 返回当前地区
     */
    public String loadRegion() {
        // Order of precedence: the debug file region, then the saved APPLocal value, then a match
        // against the PublishLocal config.
        if (!TextUtils.isEmpty(fileRegion)) {
            return fileRegion;
        }
        final String countryLocal = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        // An empty saved value counts as unsaved, so an empty result is recomputed on every call.
        if (!TextUtils.isEmpty(countryLocal)) {
            LogUtil.d(TAG, countryLocal + "");
            return countryLocal;
        }
        // Only the GPS code takes part in matching. The wifi and SIM codes are only logged.
        String gpsCountryCode = DevicesUtils.getGpsCountryCode(context);
        String wifiCountryCode = LocaleUtils.getInstance().getWifiCountryCode(context);
        String simLocal = DevicesUtils.getSimLocal(context);
        final String buildCountryCode = AppConfig.getString("PublishLocal", "");

        String countryCode = "";
        String preferenceCode = "";
        // The config is used only when it contains ':'. Otherwise "".split(",") yields one empty
        // entry, which fails the two-part check, and the region stays "".
        if (buildCountryCode != null && !buildCountryCode.isEmpty() && buildCountryCode.contains(":")) {
            preferenceCode = buildCountryCode;
        }
        LogUtil.d(TAG, wifiCountryCode + "" + simLocal + "" + gpsCountryCode + "" + preferenceCode);

        String[] split = preferenceCode.split(",");
        if (null != split && split.length > 0) {
            // Each entry has the form 'suffix:region', and the GPS code must end with the suffix.
            // There is no break, so the last match wins: with "US:en,S:xx" and GPS "US", both
            // entries match and the result is "xx".
            for (String code : split) {
                String[] parts = code.split(":");
                if (parts.length == 2 && gpsCountryCode.endsWith(parts[0])) {
                    countryCode = parts[1];
                }
            }
        }
        LogUtil.d(TAG, "首次获取地区:" + countryCode);
        // Saved even when empty, although an empty saved value is ignored on the next read.
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", countryCode);
        return countryCode;
    }

    private String channelGroupPref; // cached result of getChannelGroupPref()

    public String getChannelGroupPref() {
        // Same pattern as getRegion: memory first, then the preference, then the manifest group,
        // which is written back.
        if (channelGroupPref == null) {
            String channelGroupPref = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (channelGroupPref == null) {
                channelGroupPref = getInstance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", channelGroupPref);
            }
            this.channelGroupPref = channelGroupPref;
        }
        return channelGroupPref;
    }

    /**
     * 获取当前渠道：优先使用测试文件指定的渠道和已保存的渠道，
     * 否则按渠道配置（可带权重）随机选择并保存
     *
     * @return 返回当前渠道信息
     */
    public String getChannel() {
        // Order of precedence: the debug marker channel, then the in-memory cache, then the saved
        // preference, then a fresh pick from meta-data.
        if (!TextUtils.isEmpty(detectedChannel)) {
            return detectedChannel;
        }

        // This also returns "" once a failed pick has cached it, so no further pick is tried in
        // this process.
        if (currentChannel != null) {
            return currentChannel;
        }

        // The assignment happens even when the value is empty. currentChannel is then "" until a
        // branch below overwrites it.
        if (!TextUtils.isEmpty(currentChannel = SharedPreferencesUtil.getInstance().getString(context, channelKey, ""))) {
            return currentChannel;
        }

        try {
            final String newChannel = getChannelMeta();
            if (TextUtils.isEmpty(newChannel)) {
                LogUtil.w(TAG, "");
                // No meta at all caches "" as the channel.
                currentChannel = "";
                return "";
            }

            if (newChannel.contains("|") && !newChannel.contains(":")) { // 不带比例

                LogUtil.d(TAG, "多渠道。没有比例" + newChannel);
                final String[] splitStr = newChannel.split("\\|");

                // Uniform pick. The index becomes the channel id, and only index 0 also rolls an
                // ad id of 0 or 1. Ad id 1 applies the A/B adjustment; the other indexes save an
                // ad id of -1.
                final int num = CommonUtil.randomInt(0, splitStr.length - 1);
                final String channel = splitStr[num];
                if (num == 0) {
                    int channelAdId = CommonUtil.randomInt(0, 1);
                    if (channelAdId == 0) {
                        return saveChannel(channel, num, channelAdId);
                    }
                    return saveChannel(adjustForAbTest(channel), num, channelAdId);
                }
                return saveChannel(channel, num, -1);
            } else if (!newChannel.contains("|") || !newChannel.contains(":")) { // 只有一个渠道
                LogUtil.d(TAG, "只有单一渠道：" + newChannel);
                int channelAdId = CommonUtil.randomInt(0, 1);
                return saveChannel(channelAdId == 0 ? newChannel : adjustForAbTest(newChannel), -1, channelAdId);
            } else { // 带有比例
                LogUtil.d(TAG, "多渠道。有比例：" + newChannel);
                final List<ChannelWeight> channelWeightList = new ArrayList<>();
                int totalWeight = 0;
                int index = 0;
                String[] split = newChannel.split("\\|");
                for (final String channelWeight : split) {
                    String name = channelWeight.split(":")[0];
                    // Each entry must be 'name:integer'. A missing or non-numeric weight throws,
                    // and the catch below turns that into "".
                    int weight = Integer.parseInt(channelWeight.split(":")[1]);
                    // 累计所有渠道的权重，index 为渠道的顺序
                    totalWeight += weight;
                    // 记录渠道索引号、权重和渠道名
                    ChannelWeight channelWeightObj = new ChannelWeight(index++, weight, name);
                    channelWeightList.add(channelWeightObj);
                }
                // The throw is caught below, so an all-zero config ends in a toast and an empty
                // channel.
                if (totalWeight == 0) {
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }
                // 根据总权重构建每个渠道对应的权重区间
                // 获取随机数
                double random = Math.random();
                LogUtil.d(TAG, "渠道随机数：" + random);
                int cumulativeWeight = 0;
                for (int i = 0; i < channelWeightList.size(); i++) {
                    ChannelWeight channelWeight = channelWeightList.get(i);
                    channelWeight.setRangeStart(cumulativeWeight / (totalWeight * 1.0));
                    cumulativeWeight += channelWeight.getWeight();
                    channelWeight.setRangeEnd(cumulativeWeight / (totalWeight * 1.0));

                    // 随机数落在区间起点与终点之间时选中该渠道，累计权重为0的区间除外
                    if (cumulativeWeight > 0 && random >= channelWeight.getRangeStart() && random <= channelWeight.getRangeEnd()) {
                        LogUtil.d(TAG, "渠道随机数匹配到的区间：" + channelWeight.getRangeStart() + "" + channelWeight.getRangeEnd());
                        final int position = channelWeight.getIndex();
                        LogUtil.d(TAG, "" + position);
                        final String backChannel = channelWeight.getChannelName();
                        LogUtil.d(TAG, "渠道随机数匹配到的渠道：" + backChannel);

                        // Same ad-id roll as the uniform branch: only the first configured channel
                        // can get ad id 0 or 1.
                        if (position == 0) {
                            int channelAdId = CommonUtil.randomInt(0, 1);
                            if (channelAdId == 0) {
                                return saveChannel(backChannel, position, channelAdId);
                            } else {
                                return saveChannel(adjustForAbTest(backChannel), position, channelAdId);
                            }
                        } else {
                            return saveChannel(backChannel, position, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "渠道读取异常：" + e.getMessage());
            // The toast appears only if the context is a running Activity. Either way the method
            // falls through and caches "".
            ToastUtils.getInstance().showToastOnUiThread(context, "渠道读取异常:" + e.getMessage(), true);
        }
        currentChannel = "";
        return "";
    }

    /**
     * One parsed entry of weighted meta. It holds its position, which becomes the channel id, its
     * weight, its name, and the slice of [0,1] that getChannel fills in.
     */
    static class ChannelWeight {
        private int index;
        private int weight; // 权重比例
        private String channelName;
        private double rangeStart;
        private double rangeEnd;

        public ChannelWeight(int index, int weight, String channelName) {
            this.index = index;
            this.weight = weight;
            this.channelName = channelName;
        }

        public void setRangeEnd(double rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public void setRangeStart(double rangeStart) {
            this.rangeStart = rangeStart;
        }

        public int getWeight() {
            return weight;
        }

        public double getRangeEnd() {
            return rangeEnd;
        }

        public int getIndex() {
            return index;
        }

        public String getChannelName() {
            return channelName;
        }

        public double getRangeStart() {
            return rangeStart;
        }
    }

    /**
     * 返回应用渠道，优先读取SP中保存的值，否则从元数据读取并保存
     *
     * @return 返回应用渠道
     */
    public String getAppChannel() {
        // A saved preference wins. A non-empty manifest value is saved on first read, while an
        // empty one is not saved, so it is looked up again on each call.
        String channel = SharedPreferencesUtil.getInstance().getString(context, appChannelKey, "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        try {
            channel = getManifestChannel();
            LogUtil.d(TAG, "getAppChannel2---channel2:" + channel);

            if (!TextUtils.isEmpty(channel)) {
                SharedPreferencesUtil.getInstance().setString(context, appChannelKey, channel);
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
        return "";
    }

    public String getPublishLocal() {
        // Re-read for as long as it is empty. The expected format is comma-separated 'key:region'
        // entries, as scanned by loadChannelFromFiles.
        if (TextUtils.isEmpty(publishLocal)) {
            try {
                publishLocal = StringUtils.objectToString(PackageUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publishLocal;
    }

    /**
     * 读取元数据中的渠道配置
     *
     * @return 返回渠道元数据
     */
    public String getChannelMeta() {
        // Reloaded for as long as it is empty, so a missing entry is looked up again on every
        // call.
        if (TextUtils.isEmpty(channelMeta)) {
            try {
                channelMeta = StringUtils.objectToString(PackageUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(channelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelMeta;
    }

    public void setChannelId(int channelId) {
        // Ignored before init. It writes only the preference, so a channelIndex override or an
        // already cached channelIdText is not changed.
        if (context != null) {
            SharedPreferencesUtil.getInstance().setInt(context, channelIdKey, channelId);
            LogUtil.i("外部设置渠道ID为:" + channelId);
        }
    }

    /**
     * 获取友盟渠道
     * 返回第一个渠道作为友盟渠道
     *
     * @return 返回友盟渠道
     */
    public String getUmengChannel() {
        // Cached once it is non-empty. It takes the first entry without its weight, as
        // parseFirstChannel does, then adds the region suffix under the same rule as saveChannel.
        // For example, "a:3|b:1" with channelEndWithLocal set and region "en" gives "a-en".
        if (!TextUtils.isEmpty(umengChannel)) {
            return umengChannel;
        }
        try {
            final String newChannel = getChannelMeta();
            if (newChannel != null && !newChannel.isEmpty()) {
                String channel = newChannel.split("\\|")[0];
                if (channel.contains(":")) {
                    channel = channel.substring(0, channel.indexOf(":"));
                }
                boolean channelEndWithLocal = AppConfig.getBoolean("channelEndWithLocal", false);
                if (channel.contains("google") || channelEndWithLocal) {
                    String countryCode = loadRegion();
                    channel = channel + "-" + countryCode;
                }
                umengChannel = channel;
            } else {
                LogUtil.d(TAG, "友盟渠道为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umengChannel;
    }

    private static final String TAG = "COM-ChannelUtil";
}
