// Plain stand-in for the app maker's ad SDK (not rebuilt): an ad slot; only the slot id is kept.
package com.liquid.union.sdk;

public class UnionAdSlot {
    private final String slotId;

    private UnionAdSlot(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewSize(int width, int height) {
            return this;
        }

        public Builder setTemplate(int template) {
            return this;
        }

        public UnionAdSlot build() {
            return new UnionAdSlot(slotId);
        }
    }
}
