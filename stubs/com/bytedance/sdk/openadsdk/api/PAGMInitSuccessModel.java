package com.bytedance.sdk.openadsdk.api;

/** Stand-in for the Pangle SDK's mediation init result. */
public class PAGMInitSuccessModel {
}
