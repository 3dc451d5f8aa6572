package com.welravik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class initialises the comparison chart and selection menu.
 * It reads data about saved plans from an index.xml file, then
 * parses and presents this data to the user. Selecting a certain
 * number of plans and pressing on the Draw Chart button will start
 * the comparison chart.
 */

public class SelectChart extends Activity {
	/**
	 * The list is static and outlives this activity, so populateList clears it before refilling.
	 */
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String indexFile = Environment.getExternalStorageDirectory() + "/WelraVik/index.xml";
	private ArrayList<String> filenames = new ArrayList<String>();
	private ArrayList<String> filepath = new ArrayList<String>();
	private ArrayList<Boolean> selectedItems = new ArrayList<Boolean>();
	private ListView allplans;
	private Button selectAllButton;
	private Button drawChartButton;
	private boolean allselected = false;
	private int selecteditem = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphselect);
		AdView adview = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.addlayout);
		linearLayout.addView(adview);
		AdRequest request=new AdRequest();
		adview.loadAd(request);
		selectAllButton = (Button)findViewById(R.id.selectall);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			// the "Select All" button will allow the user to select all
			// the saved plans rather than selecting them individually
			public void onClick(View arg0) {
				allselected = true;
				for(int i=0; i<selectedItems.size(); i++){
					selectedItems.set(i, true);
					// only rows currently on screen have a view to update
					View row = allplans.getChildAt(i - allplans.getFirstVisiblePosition());
					if(row == null) continue;
					ImageView v = (ImageView) row.findViewById(R.id.imgselected);
					Drawable d = getResources().getDrawable(R.drawable.selected);
					v.setImageDrawable(d);
				}
			}
		});
		
		drawChartButton = (Button)findViewById(R.id.drawchart);
		drawChartButton.setOnClickListener(new View.OnClickListener() {
			// the totals of the selected plans are read into lists
			// and passed to the comparison chart. This button also
			// starts the chart activity
			public void onClick(View arg0) {
				int noSelected = 0;
				for(int i=0; i<selectedItems.size(); i++) if(selectedItems.get(i)) noSelected++;
				// A chart needs at least two plans; with fewer, only a toast is shown and no
				// activity starts.
				if(noSelected>=2){
					ArrayList<Double> allCosts = new ArrayList<Double>();
					ArrayList<Double> allFunds = new ArrayList<Double>();
					for(int i=0; i<filepath.size(); i++){
						try {
							if(selectedItems.get(i)){
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								File inputFile = new File(filepath.get(i));
								// A new plan has no file until its first entry is saved, so it
								// counts as no costs and no funds.
								if(!inputFile.exists()){
									allCosts.add(0.0);
									allFunds.add(0.0);
									continue;
								}
								Document doc = db.parse(inputFile);
								// Normalizing merges adjacent text nodes, so item(0) below holds
								// the whole number text rather than a fragment.
								doc.getDocumentElement().normalize();
								// Each <total> element adds exactly one cost and one fund, so
								// allCosts and allFunds stay index-aligned for the chart.
								NodeList nodeList = doc.getElementsByTagName("total");
								for (int j = 0; j < nodeList.getLength(); j++) {
									Node node = nodeList.item(j);
									Element fstElmnt = (Element) node;
									NodeList totalList = fstElmnt.getElementsByTagName("costs");
									Element totalElement = (Element) totalList.item(0);
									totalList = totalElement.getChildNodes();
									allCosts.add(Double.parseDouble(totalList.item(0).getNodeValue()));
									totalList = fstElmnt.getElementsByTagName("funds");
									totalElement = (Element) totalList.item(0);
									totalList = totalElement.getChildNodes();
									allFunds.add(Double.parseDouble(totalList.item(0).getNodeValue()));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An unreadable plan would drop or shift its bars, so no chart is drawn.
							Toast.makeText(getApplicationContext(), R.string.errreadingplan, Toast.LENGTH_LONG).show();
							return;
						}
					}
					String costString = "";
					String fundString = "";
					// These strings are only for the log line. For example, costs 120.0 and 80.5
					// give "120.0|80.5|".
					for(int i=0; i<allCosts.size(); i++){
						costString += allCosts.get(i).toString() + "|";
					}
					for(int i=0; i<allFunds.size(); i++){
						fundString += allFunds.get(i).toString() + "|";
					}
					Intent i = new ComparisonChart().execute(getApplicationContext(), allCosts, allFunds);
					startActivity(i);
					Log.d("Total:",costString + "   " + fundString);
				}else{
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, R.string.selecttwoplans, duration);
					toast.show();
				}
			}
		});
		
		allplans = (ListView)findViewById(R.id.allplans);
		allplans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the list position, which is also the index into selectedItems, so a tap
				// flips that plan's flag and swaps its icon.
				selectedItems.set(arg2, !selectedItems.get(arg2));
				ImageView v = (ImageView) arg1.findViewById(R.id.imgselected);
				Drawable d = null;
				if(selectedItems.get(arg2)){
					d = getResources().getDrawable(R.drawable.selected);
				}else{
					d = getResources().getDrawable(R.drawable.notselected);
				}
				v.setImageDrawable(d);
			}
		});
		
		// The index must be parsed before updateList, because populateList builds the rows from
		// filenames. checkIndex first creates an empty index on a first start.
		checkIndex();
		parseXML();
		
		updateList();
	}
	
	/**
	 * Returns true only if index.xml already exists or has just been written with an empty
	 * <maintag> root. A failed folder creation shows a toast but still lets the file creation go
	 * ahead.
	 */
	private boolean checkIndex(){
		File fIndex = new File(indexFile);
		if(fIndex.exists()){
			return true;
		}else{
			File fDir = new File(Environment.getExternalStorageDirectory() + "/WelraVik/");
			if(!fDir.exists()){
				if (!fDir.mkdir()){
					Context context = getApplicationContext();
					CharSequence text = "Error creating app folder!";
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
			try {
				// A false result here only shows a toast, and writing the root element is still
				// tried.
				if (!fIndex.createNewFile()){
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, R.string.errcreatingfile, duration);
					toast.show();
				}
				FileWriter fWriter;
				try {
					fWriter = new FileWriter(fIndex);
					BufferedWriter out = new BufferedWriter(fWriter);
					String sout = "<maintag>\n" + "</maintag>";
					out.write(sout);
					out.close();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Context context = getApplicationContext();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, R.string.errcreatingfile, duration);
				toast.show();
			}
		}
		return false;
	}
	
	private void parseXML(){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			File inputFile = new File(indexFile);
			Document doc = db.parse(inputFile);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("file");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Element fstElmnt = (Element) node;
				Element nameElement = (Element) fstElmnt.getElementsByTagName("name").item(0);
				NodeList nameList = nameElement.getChildNodes();
				Log.d("Text:",nameList.item(0).getNodeValue());
				NodeList pathList = fstElmnt.getElementsByTagName("path");
				Element pathElement = (Element) pathList.item(0);
				pathList = pathElement.getChildNodes();
				filepath.add(pathList.item(0).getNodeValue());
				// Added once the path is read, so an entry without one adds no row.
				filenames.add(nameList.item(0).getNodeValue());
				// Every plan starts unselected.
				selectedItems.add(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateList() {
		SimpleAdapter adapter = new SimpleAdapter(
                this, list,R.layout.listitem, new String[] {"text"}, new int[] {R.id.txtItem});  
		// The adapter holds a reference to list, so filling it before setAdapter shows every row
		// on the first layout.
		populateList();
		allplans.setAdapter(adapter);
	}
	
	private void populateList(){
		list.clear();
		for(int i=0; i<filenames.size(); i++){
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("text", filenames.get(i));
			list.add(temp);
		}
	}
}
