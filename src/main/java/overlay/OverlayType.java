/*
 * Choice of map overlay: each constant makes its Overlay and decides the next type when the user
 * cycles. The two constants form a ring through next, and fromName turns a stored name back into a
 * constant.
 */
package overlay;

import app.overlay.controller.OverlayController;

public enum OverlayType {
    NOTHING {
        @Override
        public Overlay createOverlay() {
            return new NothingOverlay();
        }

        @Override
        public OverlayType cycle(OverlayController controller, boolean touchLongPress) {
            // Leaving NOTHING always unhides the LBO through the controller and moves to RINGS.
            controller.setLboHidden(false);
            return getNext();
        }
    },
    RINGS {
        @Override
        public Overlay createOverlay() {
            return new RingsOverlay();
        }

        @Override
        public OverlayType cycle(OverlayController controller, boolean touchLongPress) {
            // With LBO enabled this hides it and returns RINGS.getNext(), which is NOTHING;
            // otherwise it returns NOTHING.getNext(), which is RINGS, so the type stays on RINGS.
            OverlayType next;
            if (controller.isLboEnabled()) {
                controller.setLboHidden(true);
                next = RINGS;
            } else {
                next = NOTHING;
            }
            return next.getNext();
        }
    };

    private OverlayType next;

    /**
     * Case-insensitive lookup by upper-casing; null or an unknown name gives NOTHING instead of an
     * exception.
     */
    public static OverlayType fromName(String value) {
        if (value != null) {
            try {
                return OverlayType.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException ignored) {

            }
        }
        return OverlayType.NOTHING;
    }

    public abstract Overlay createOverlay();

    public abstract OverlayType cycle(OverlayController controller, boolean touchLongPress);

    static {
        // Set here rather than in constructors, because a constant cannot refer to one declared
        // after it while the constants are still being built.
        NOTHING.next = RINGS;
        RINGS.next = NOTHING;
    }

    public OverlayType getNext() {
        return next;
    }
}
