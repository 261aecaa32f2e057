/*
 * Binds a paged request to a ListView. The constructor registers itself for the request's
 * callbacks, starts the request, adds a loading footer and requests the next page whenever the
 * last row becomes visible. Each callback refreshes the adapter, and the footer is removed once
 * the request reports no further pages.
 */
package tools;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import data.ErrorResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

public class PagedAdapter implements IRequestCallback {
	
	
	private ListView view;
	private ArrayAdapter<?> adapter;
	private BasePagedRequest request;
	private LinearLayout footer;
	
	public PagedAdapter(BasePagedRequest request, ArrayAdapter<?> adapter, ListView listView, LinearLayout footer) {
		this.request = request;
		this.adapter = adapter;
		this.view = listView;
		this.footer = footer;
		
		// Callbacks are registered before start() so that results produced by start reach this
		// object.
		request.addOnOkCallback(this);
		request.addOnNewCallback(this);
		request.start();	
		
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		view.addFooterView(footer);
		
		view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen; for example, first 10 plus visible 5 equals
				// total 15, which triggers a fetch.
				if ((visibleItemCount > 0) && (totalItemCount == (firstVisibleItem+visibleItemCount))) {
					if (PagedAdapter.this.request.hasNext()) {
						PagedAdapter.this.request.getNext();
					}
				}		
			}
		});
        view.setAdapter(adapter);
	}
	
	
	@Override
	public void onRequestOk(BaseRequestData data) {
		// The loading footer disappears only after the final page, and it is removed at most once.
		if (!request.hasNext()) {
			if (view.getFooterViewsCount() > 0) view.removeFooterView(footer);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFail(ErrorResponse error) {		
	}


	@Override
	public void onNewItems(BaseRequestData data) {
		adapter.notifyDataSetChanged();
	}

}
