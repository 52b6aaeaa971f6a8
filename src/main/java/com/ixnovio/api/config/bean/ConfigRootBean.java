package com.ixnovio.api.config.bean;

import com.ixnovio.api.utils.AdResponseData;

import java.util.ArrayList;
import java.util.List;

/** The offline ads' config (AdsCfg.json): its version and its ads. */
public class ConfigRootBean {
    public String cfgVer = "";
    public List<AdResponseData> ads = new ArrayList<>();
}
