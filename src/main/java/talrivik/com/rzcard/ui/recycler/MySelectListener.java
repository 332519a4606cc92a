/*
 * Callback that receives the item an adapter reports as selected.
 */
package talrivik.com.rzcard.ui.recycler;

public  interface MySelectListener<T> {
	public void onSelect(T t);
}
