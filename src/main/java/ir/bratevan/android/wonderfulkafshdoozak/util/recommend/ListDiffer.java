package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import java.util.ArrayList;
import java.util.List;

public class ListDiffer<E> {

    // Returns the elements of list that are not contained in list1
    public List<E> difference(List<E> list1, List<E> list) {
        List<E> eventList = new ArrayList<E>();
        // Keeps the order and duplicates of list. contains uses equals, so the cost grows with
        // both sizes.
        for (E e : list) {
            if (!list1.contains(e)) {
                eventList.add(e);
            }
        }
        return eventList;
    }
}
