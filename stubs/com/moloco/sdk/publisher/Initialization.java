package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's init outcome. */
public enum Initialization { SUCCESS, FAILURE }
