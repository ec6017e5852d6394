/*
 * Handler bound to one PageView: message 1 runs the view's redraw, and message 2 carries a
 * finished TaskBroker whose result becomes the highlight outline, followed by a redraw request.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutionException;

class PageView$1 extends Handler
{
	final PageView pageView;
	
	PageView$1(PageView view)
	{
		pageView = view;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch( msg.what )
		{
		case 1:
			// 再描画
			PageView.redraw(pageView);
			break;
		case 2: {
			// ハイライトの輪郭が求まった
			TaskBroker broker = (TaskBroker)msg.obj;
			try
			{
				pageView.highlightPath = (Path)broker.getUninterruptibly();
			}
			catch( ExecutionException e )
			{
				throw new AssertionError(e);
			}
			pageView.requestRedraw();
		}	break;
		default:
			break;
		}
	}
}
