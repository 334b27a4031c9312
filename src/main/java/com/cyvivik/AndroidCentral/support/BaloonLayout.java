/*
 * Draws a speech-balloon background behind its children. A rounded body covers all but the left
 * tenth, and a tip points left into that strip. The balloon is white for odd and grey for even
 * positions of the parent ArticlePreview, which it must sit inside.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.cyvivik.AndroidCentral.R;

public class BaloonLayout extends LinearLayout {

	public BaloonLayout(Context context) {
		super(context);
	}
	
	public BaloonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void dispatchDraw(Canvas canvas) {
	    int w = this.getMeasuredWidth(); 
	    int h = this.getMeasuredHeight();
	    
	    LinearLayout articlePre = 
	    		(LinearLayout)findViewById(R.id.article_pre);
	    
	    // Left padding equal to the tip width keeps the content inside the body. For w 300 and h
	    // 140, the body starts at x 30 and the tip runs through (30,70), (0,20) and (30,35).
	    articlePre.setPadding(this.getMeasuredWidth()/10, 0, 0, 0);
	    
	    Paint aPaint = new Paint();
	    aPaint.setARGB(0, 0, 0, 0);
	    
	    RectF aRect = new RectF();
	    Log.i("----WIDTH ---", Integer.toString(w));
	    Log.i("----HEIGHT----", Integer.toString(h));
	    aRect.set(0 , 0 , w , h );
	    canvas.drawRoundRect(aRect, 5, 5, aPaint);

	    RectF aRect2 = new RectF();
	    aRect2.set(w/10 , 0 , w , h );
	    
	    ArticlePreview preview = (ArticlePreview)getParent();
	    
	    Integer pos = preview.pos;
	    
	    Log.i("----Position -----BB", Integer.toString(pos));
	    
	    if (pos % 2 == 1)
	    	aPaint.setARGB(255, 255, 255, 255);
	    else
	    	aPaint.setARGB(255, 180, 180, 180);
	    
	    canvas.drawRoundRect(aRect2, 10, 10, aPaint);
	    
	    // balloon tip pointing left
	    Path path = new Path() ;
	    path.moveTo(w/10, h/2) ;
	    path.lineTo(0, h/7) ;  
	    path.lineTo(w/10 , h/4) ;
	    canvas.drawPath(path, aPaint) ;

	    // Children are drawn last, on top of the balloon.
	    super.dispatchDraw(canvas);
	}
}
