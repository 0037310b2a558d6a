package ir.bratevan.frameroid.basic;

import android.view.MotionEvent;
import android.view.View;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.game.Overlay;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.ui.TouchGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the touch events of the game view into pointer positions and listener calls. A press
 * goes to the overlay first, then to the listeners in the order they were registered, until one
 * takes it; moves and releases go to all of them.
 */
class ViewInput implements Input, View.OnTouchListener {
    private final Overlay overlay;
    private final List<TouchListener> listeners = new ArrayList<TouchListener>();
    private final Map<Integer, float[]> pointers = new HashMap<Integer, float[]>();

    ViewInput(Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public float getX(int pointer) {
        float[] position = pointers.get(pointer);
        return position == null ? 0f : position[0];
    }

    @Override
    public float getY(int pointer) {
        float[] position = pointers.get(pointer);
        return position == null ? 0f : position[1];
    }

    @Override
    public void add(TouchListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void remove(TouchListener listener) {
        listeners.remove(listener);
    }

    /**
     * The receivers in the order they get a press: overlay containers, then the listeners in
     * the order they were registered. A copy, as listeners add and remove others while handling an event.
     */
    private List<TouchListener> receivers() {
        List<TouchListener> receivers = new ArrayList<TouchListener>();
        for (TouchGroup<?> group : overlay.getGroups())
            receivers.add(group);
        receivers.addAll(listeners);
        return receivers;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int pointer = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pointers.put(pointer, new float[]{event.getX(index), event.getY(index)});
                for (TouchListener listener : receivers()) {
                    if (!listener.isTouchBlocked()
                            && listener.onTouchDown(pointer, event.getX(index), event.getY(index)))
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++)
                    pointers.put(event.getPointerId(i), new float[]{event.getX(i), event.getY(i)});
                for (TouchListener listener : receivers()) {
                    if (!listener.isTouchBlocked())
                        listener.onTouchMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                pointers.put(pointer, new float[]{event.getX(index), event.getY(index)});
                for (TouchListener listener : receivers()) {
                    if (!listener.isTouchBlocked())
                        listener.onTouchUp(pointer, event.getX(index), event.getY(index));
                }
                break;
        }
        return true;
    }
}
