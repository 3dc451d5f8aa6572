package com.welravik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/*
 * The comparison chart. execute hands the chosen plans' totals to this screen, which draws for
 * each plan, in order, a red bar for its costs and a green bar for its funds, their heights
 * scaled to the largest value, each value written above its bar.
 */
public class ComparisonChart extends Activity {

	public Intent execute(Context context, ArrayList<Double> costs, ArrayList<Double> funds) {
		Intent intent = new Intent(context, ComparisonChart.class);
		intent.putExtra("costs", costs);
		intent.putExtra("funds", funds);
		return intent;
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<Double> costs = (ArrayList<Double>) getIntent().getSerializableExtra("costs");
		final ArrayList<Double> funds = (ArrayList<Double>) getIntent().getSerializableExtra("funds");
		setContentView(new View(this) {
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.WHITE);
				// the smallest positive double keeps all-zero totals at height 0
				double max = Double.MIN_VALUE;
				for (int i = 0; i < costs.size(); i++)
					max = Math.max(max, Math.max(costs.get(i), funds.get(i)));
				// each plan has a slot of the width, its two bars side by side in the slot's middle
				float slot = getWidth() / (float) costs.size();
				for (int i = 0; i < costs.size(); i++) {
					drawBar(canvas, Color.RED, costs.get(i), max, i * slot + slot / 6, slot / 3);
					drawBar(canvas, Color.GREEN, funds.get(i), max, i * slot + slot / 2, slot / 3);
				}
			}

			// the bar stands on the bottom edge, with room above the tallest one for its value
			private void drawBar(Canvas canvas, int colour, double value, double max, float left, float width) {
				Paint paint = new Paint();
				paint.setTextSize(20);
				float top = getHeight() - (float) ((getHeight() - 30) * value / max);
				paint.setColor(colour);
				canvas.drawRect(left, top, left + width, getHeight(), paint);
				paint.setColor(Color.BLACK);
				canvas.drawText("" + value, left, top - 5, paint);
			}
		});
	}
}
