package unnamed;

import camera.photo.beauty.editor.R;

/**
 * The camera's controls. Each action has a type (what the normal panel does with it), an id (what
 * the face panel does with it), an index within its cycle of modes (size, flash, timer), and a
 * label; the control modes have keys, and the face camera's fixed modes have values.
 */
public class ControlKeys {

    public static class ControlAction {
        private final int type;
        private final int index;
        private final int id;
        private final int key;
        private final int value;
        private final int label;

        ControlAction(int type, int index, int id, int key, int value, int label) {
            this.type = type;
            this.index = index;
            this.id = id;
            this.key = key;
            this.value = value;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        public int getId() {
            return id;
        }

        public int getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }

        /** The string resource that names the action on its button. */
        public int getLabel() {
            return label;
        }
    }

    private static ControlAction action(int type, int index, int id, int label) {
        return new ControlAction(type, index, id, 0, 0, label);
    }

    public static final ControlAction CLOSE = action(0, 0, 0, R.string.control_close);
    public static final ControlAction ROTATE_CAMERA = action(2, 0, 12, R.string.control_rotate);
    public static final ControlAction SETTING = action(5, 0, 5, R.string.control_setting);
    public static final ControlAction FILTER = action(6, 0, 6, R.string.control_filter);
    public static final ControlAction TAKE_PHOTO = action(7, 0, 7, R.string.control_take_photo);
    public static final ControlAction ALBUM = action(8, 0, 11, R.string.control_album);
    public static final ControlAction BEAUTY = action(9, 0, 9, R.string.control_beauty);
    public static final ControlAction DYNAMIC_STICKER = action(10, 0, 10, R.string.control_sticker);

    /** Size modes, in CameraSettings' order: 3:4, 1:1, full screen. */
    public static final ControlAction[] SIZE_MODES = {
            action(1, 0, 1, R.string.control_size_3_4),
            action(1, 1, 1, R.string.control_size_1_1),
            action(1, 2, 1, R.string.control_size_full)
    };

    /** Flash modes, in the order of CameraSettings.FlashMode.VALUES. */
    public static final ControlAction[] FLASH_MODES = {
            action(3, 0, 3, R.string.control_flash_off),
            action(3, 1, 3, R.string.control_flash_on),
            action(3, 2, 3, R.string.control_flash_auto),
            action(3, 3, 3, R.string.control_flash_torch)
    };

    public static final ControlAction TIMER_OFF = action(4, 0, 4, R.string.control_timer_off);
    public static final ControlAction TIMER_3S = action(4, 1, 4, R.string.control_timer_3s);
    public static final ControlAction TIMER_5S = action(4, 2, 4, R.string.control_timer_5s);
    public static final ControlAction TIMER_10S = action(4, 3, 4, R.string.control_timer_10s);
    public static final ControlAction[] TIMER_MODES = {TIMER_OFF, TIMER_3S, TIMER_5S, TIMER_10S};

    /** The control modes: taking photos, with a sticker, with a filter. */
    public static final ControlAction PHOTO_MODE = new ControlAction(-1, 0, -1, 1, 0, 0);
    public static final ControlAction STICKER_MODE = new ControlAction(-1, 0, -1, 2, 0, 0);
    public static final ControlAction FILTER_MODE = new ControlAction(-1, 0, -1, 3, 0, 0);

    /** The face camera's fixed size mode (full screen) and shot mode. */
    public static final ControlAction FACE_SIZE_MODE = new ControlAction(-1, 0, -1, 0, 2, 0);
    public static final ControlAction FACE_SHOT_MODE = new ControlAction(-1, 0, -1, 0, 1, 0);
}
