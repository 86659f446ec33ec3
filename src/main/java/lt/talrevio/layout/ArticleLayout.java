/*
 * RelativeLayout with both standard constructors, so it can be built in code or inflated from XML
 * unchanged.
 */
package lt.talrevio.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ArticleLayout extends RelativeLayout
{

	public ArticleLayout(Context context)
	{
		super(context);
	}

	public ArticleLayout(Context context, AttributeSet attributes)
	{
		super(context, attributes);
	}

}
