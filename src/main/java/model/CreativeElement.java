package model;

/** A <Creative> element of an ad, holding its creative. */
public class CreativeElement {
    private final Creative creative;

    public CreativeElement(Creative creative) {
        this.creative = creative;
    }

    public Creative getCreative() {
        return creative;
    }
}
