package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's init status: outcome and description. */
public class MolocoInitStatus {
    private final Initialization initialization;
    private final String description;

    public MolocoInitStatus(Initialization initialization, String description) {
        this.initialization = initialization;
        this.description = description;
    }

    public Initialization getInitialization() {
        return initialization;
    }

    public String getDescription() {
        return description;
    }
}
