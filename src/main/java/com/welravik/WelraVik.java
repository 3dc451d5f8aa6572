/*
 * Runs one budget plan screen. It loads the plan's cost and fund entries from the XML file named
 * by the launching intent's "filepath" extra, and lets the user add, view, edit and delete entries
 * through dialogs. The in-memory lists costArray and fundsArray hold the entries, and every add,
 * edit or delete changes them, calls saveToFile to rewrite the whole file, then calls updateGraph
 * to recompute totals, resize the red and green bars and rebuild both lists. The shared dialog and
 * selecteditem fields carry a tap or long-press on a row through to the later dialog handler that
 * acts on that row's index. List rows line up with array indices because populateList copies both
 * arrays in order.
 */
package com.welravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one plan in memory while the screen is open; the XML file is written from these arrays and
 * read back only once, in onCreate.
 */
public class WelraVik extends Activity {
    	private ImageView RedImg,GreenImg;
    	private Button AddCostButton;
    	private Button AddFundsButton;
    	/**
    	 * Totals from the last updateGraph call, recomputed from the arrays on each call rather
    	 * than kept up to date on every change.
    	 */
    	private double costs=0, funds=0;
    	/**
    	 * Entry i here is row i of costsList, and fundsArray matches fundsList the same way,
    	 * because populateList copies each array in order.
    	 */
    	private ArrayList<MoneySource> costArray = new ArrayList<MoneySource>();
    	private ArrayList<MoneySource> fundsArray = new ArrayList<MoneySource>();
    	private ListView costsList, fundsList;
    	private TextView FundsText, CostsText,TotalFundsText;
    	/**
    	 * Whichever dialog was opened last; the button handlers read this field when clicked, so
    	 * they act on the current dialog, not on the one that was open when they were created.
    	 */
    	private Dialog dialog;
    	private String fileName;
    	/**
    	 * Static, so every instance of this activity shares these two lists; populateList clears
    	 * and refills them, and each row map has the single key "text".
    	 */
    	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	static final ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
    	/**
    	 * Row index chosen by the last tap or long-press, or -1 when none; the delete and edit
    	 * handlers read it later, after their dialog is answered, and one field serves both lists.
    	 */
    	private int selecteditem=-1;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Create the adView
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        // The banner goes into the addlayout container and is loaded with a fresh request.
        LinearLayout layout = (LinearLayout)findViewById(R.id.addlayout);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        // The launching intent must carry a "filepath" extra; getExtras returns null when there
        // are no extras, and the next line would then throw.
        Bundle extras = getIntent().getExtras(); 
        fileName=extras.getString("filepath");
        Log.d("File:",fileName);
        RedImg= (ImageView)this.findViewById(R.id.redimg);
        GreenImg= (ImageView)this.findViewById(R.id.greenimg);
        
        CostsText = (TextView)this.findViewById(R.id.coststext);
        FundsText = (TextView)this.findViewById(R.id.fondstext);
        TotalFundsText = (TextView)this.findViewById(R.id.totaltext);
        
        AddCostButton = (Button)this.findViewById(R.id.addcostbutton);
        AddFundsButton = (Button)this.findViewById(R.id.addfundsbutton);
        
        // The add-cost dialog is rebuilt from its layout on every click, so its fields start empty
        // each time.
        AddCostButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//Creating the dialog
				dialog = new Dialog(WelraVik.this);
				// This layout and dialogfunds must both provide costnametext, costvalueText,
				// detailstext, button1 and button2, since the handlers look them up by those ids.
				dialog.setContentView(R.layout.dialog);
				dialog.setTitle(R.string.addcost);
				//events to respond to button clicks on the dialog
				Button cancelB = (Button) dialog.findViewById(R.id.button1);
				cancelB.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						// Cancel only hides the dialog and adds nothing; the next click builds a
						// new dialog.
						dialog.hide();
					}});
				Button saveB = (Button) dialog.findViewById(R.id.button2);
				saveB.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
						EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
						EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
						String cnameString= cname.getText().toString();
						String cvalueString= cvalue.getText().toString();
						cnameString = cnameString.trim();
						cvalueString = cvalueString.trim();
						// Name must be non-empty after trimming and value must parse as a double;
						// for example name "Rent" with value " 450 " passes as 450.0, while an
						// empty name or value "abc" shows the toast and leaves the dialog open for
						// correction.
						if(cnameString.length()>0 && isNumber(cvalueString)){
							// Detail is kept untrimmed and may be empty, and the entry is stamped
							// with the current time.
							MoneySource s2= new MoneySource(cnameString, Double.parseDouble(cvalueString), cdetail.getText().toString(), new Date());
							costArray.add(s2);
							dialog.hide();
							// Save comes before the redraw, and updateGraph also rebuilds the list
							// adapters, so the new row appears at the bottom of the costs list.
							saveToFile();
							updateGraph();
						} else {
							Context context = getApplicationContext();
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(context, R.string.enternamecost, duration);
							toast.show();
						}
					}});
				dialog.show();	
			}
        });
        
        // Same flow as adding a cost, but with the dialogfunds layout, a literal title, the funds
        // toast message and fundsArray as target.
        AddFundsButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//Creating the dialog
				dialog = new Dialog(WelraVik.this);
				dialog.setContentView(R.layout.dialogfunds);
				dialog.setTitle("Add funds");
				//events that respond to button clicks on the dialog
				Button cancelB = (Button) dialog.findViewById(R.id.button1);
				cancelB.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						dialog.hide();
					}});
				Button saveB = (Button) dialog.findViewById(R.id.button2);
				saveB.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
						EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
						EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
						String cnameString = cname.getText().toString();
						String cvalueString = cvalue.getText().toString();
						cnameString = cnameString.trim();
						cvalueString = cvalueString.trim();
						if(cnameString.length()>0 && isNumber(cvalueString)){
							MoneySource s2= new MoneySource(cnameString, Double.parseDouble(cvalueString), cdetail.getText().toString(), new Date());
							fundsArray.add(s2);
							dialog.hide();
							saveToFile();
							updateGraph();
						} else{
							Context context = getApplicationContext();
							int duration = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(context, R.string.enternamefond, duration);
							toast.show();
						}
					}});
				dialog.show();	
			}
        });
    	
        // Both lists must be found before updateGraph runs below, because updateList sets their
        // adapters.
        costsList = (ListView) findViewById(R.id.costsList);
        fundsList = (ListView) findViewById(R.id.fundslist);
        // parseXML fills the arrays; a new plan without a file yet leaves them empty, and
        // updateGraph then draws the empty state with total 0.
        try {
        	parseXML();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		updateGraph();
        // Listeners are attached once; later updateGraph calls replace the adapters but leave
        // these listeners in place.
        initLists();
   }
    
/**
 * Long-press on a row of either list asks before deleting that entry, and a tap opens a details
 * dialog whose Edit button opens a prefilled form; every handler finds the entry by row position.
 */
private void initLists() {
	costsList.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
				// The position is kept for the confirmation handler, which runs only after the
				// user answers.
				selecteditem = arg2;
		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE: //yes							
		    	        	// After a reset to -1 nothing is removed, but the plan is still saved
		    	        	// and redrawn.
		    	        	if(selecteditem >= 0)
		    	        		costArray.remove(selecteditem);
		    	        	saveToFile();
		    	        	updateGraph();
		    	        	dialog.dismiss();
		    	        	// Cleared so a later handler can't act on this row again.
		    	        	selecteditem=-1;
		    	            break;

		    	        case DialogInterface.BUTTON_NEGATIVE: //no
		    	        	dialog.dismiss();
		    	        	selecteditem=-1;
		    	            break;
		    	        }
		    	    }
		    	};
		    	AlertDialog.Builder builder = new AlertDialog.Builder(WelraVik.this);
		    	builder.setMessage(R.string.wanttodeletecost)
		    	    .setPositiveButton(R.string.yes, dialogClickListener)
		    	    .setNegativeButton(R.string.no, dialogClickListener).show();
				// Returning true consumes the long press, so the tap listener does not also open
				// the details dialog for the same row.
				return true;	
			}
    	});
	
	// Same confirm-then-delete flow as the costs list, removing from fundsArray instead.
	fundsList.setOnItemLongClickListener(new OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
			selecteditem = arg2;
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        switch (which){
	    	        case DialogInterface.BUTTON_POSITIVE: //yes						
	    	        	// Removing by index shifts the later entries down one; the redraw rebuilds
	    	        	// the rows so they match again.
	    	        	if(selecteditem >= 0)
	    	        		fundsArray.remove(selecteditem);
	    	        	saveToFile();
	    	        	updateGraph();
	    	        	dialog.dismiss();
	    	        	selecteditem=-1;
	    	            break;

	    	        case DialogInterface.BUTTON_NEGATIVE: //no
	    	        	selecteditem=-1;
	    	        	dialog.dismiss();
	    	            break;
	    	        }
	    	    }
	    	};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(WelraVik.this);
	    	builder.setMessage(R.string.wanttodeletefond)
	    	    .setPositiveButton(R.string.yes, dialogClickListener)
	    	    .setNegativeButton(R.string.no, dialogClickListener).show();
			return true;	
		}
	});
	
	// A tap on a fund row shows its date, name, value and detail read-only, with an Edit button.
	fundsList.setOnItemClickListener(new OnItemClickListener(){
		public void onItemClick(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
			selecteditem=arg2;
			//Creating the dialog
			dialog = new Dialog(WelraVik.this);
			dialog.setContentView(R.layout.details);
			dialog.setTitle(R.string.moredetails);
			//events that respond to button clicks on the dialog
			final Button bEdit = (Button) dialog.findViewById(R.id.bedit);
			final TextView tDate =(TextView)dialog.findViewById(R.id.datetext);
			final TextView tName =(TextView)dialog.findViewById(R.id.nametext);
			final TextView tValue =(TextView)dialog.findViewById(R.id.valuetext);
			final TextView tDetails =(TextView)dialog.findViewById(R.id.detailstext);
			
			// The adapter position is used directly as the array index, which holds because
			// populateList builds the rows in array order.
			MoneySource s=fundsArray.get(selecteditem);
			tDate.setText(s.getDate().toString());
			tName.setText(s.toString());
			// The value shows in double form, so 450 appears as "450.0".
			tValue.setText(""+s.getValue());
			tDetails.setText(s.getObservation());
			
			bEdit.setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					// Hiding rather than dismissing keeps the dismiss listener set below from
					// resetting selecteditem before the edit form uses it.
					dialog.hide();
					dialog = new Dialog(WelraVik.this);
					// The edit form reuses the add-funds layout and is prefilled from the chosen
					// entry.
					dialog.setContentView(R.layout.dialogfunds);
					dialog.setTitle(R.string.editdetails);			
					//events that respond to button clicks on the dialog
					EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
					EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
					EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
					cname.setText(fundsArray.get(selecteditem).toString());
					cvalue.setText(""+ fundsArray.get(selecteditem).getValue());
					cdetail.setText(fundsArray.get(selecteditem).getObservation());
					
					Button cancelB = (Button) dialog.findViewById(R.id.button1);
					cancelB.setOnClickListener(new OnClickListener(){
						public void onClick(View view) {
							dialog.hide();
							// Cancelling the edit clears the choice so no later handler acts on
							// that row.
							selecteditem=-1;
						}});
					Button saveB = (Button) dialog.findViewById(R.id.button2);
					saveB.setOnClickListener(new OnClickListener(){
						public void onClick(View view) {
							EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
							EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
							EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
							String cnameString= cname.getText().toString();
							String cvalueString= cvalue.getText().toString();
							cnameString = cnameString.trim();
							cvalueString = cvalueString.trim();
							if(cnameString.length()>0 && isNumber(cvalueString)){
								// The edited entry is rebuilt with the current time, so its stored
								// date becomes the edit time.
								MoneySource s2= new MoneySource(cnameString, Double.parseDouble(cvalueString), cdetail.getText().toString(), new Date());
								// set replaces in place, so the entry keeps its position and row.
								fundsArray.set(selecteditem,s2);
								dialog.hide();
								saveToFile();
								updateGraph();
							} else {
								Context context = getApplicationContext();
								int duration = Toast.LENGTH_LONG;
								Toast toast = Toast.makeText(context, R.string.enternamefond, duration);
								toast.show();
							}
						}});
					dialog.show();
				}
			});
				// Closing the details dialog with back or an outside tap dismisses it and clears
				// the choice.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					selecteditem=-1;
				}
			});
				dialog.show();
		}
	});
	
	// Same details and edit flow as the funds list, reading and writing costArray and showing the
	// cost toast message.
	costsList.setOnItemClickListener(new OnItemClickListener(){
		public void onItemClick(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
			selecteditem=arg2;
			//Creating the dialog
			dialog = new Dialog(WelraVik.this);
			dialog.setContentView(R.layout.details);
			dialog.setTitle(R.string.moredetails);
			//events that respond to button clicks on the dialog
			final Button bEdit = (Button) dialog.findViewById(R.id.bedit);
			final TextView tDate =(TextView)dialog.findViewById(R.id.datetext);
			final TextView tName =(TextView)dialog.findViewById(R.id.nametext);
			final TextView tValue =(TextView)dialog.findViewById(R.id.valuetext);
			final TextView tDetails =(TextView)dialog.findViewById(R.id.detailstext);
			
			MoneySource s=costArray.get(selecteditem);
			tDate.setText(s.getDate().toString());
			tName.setText(s.toString());
			tValue.setText(""+s.getValue());
			tDetails.setText(s.getObservation());
			
			bEdit.setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					dialog.hide();
					dialog = new Dialog(WelraVik.this);
					// Cost edits also use the dialogfunds layout, which carries the same field and
					// button ids.
					dialog.setContentView(R.layout.dialogfunds);
					dialog.setTitle(R.string.editdetails);			
					//events that respond to button clicks on the dialog
					EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
					EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
					EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
					cname.setText(costArray.get(selecteditem).toString());
					cvalue.setText(""+costArray.get(selecteditem).getValue());
					cdetail.setText(costArray.get(selecteditem).getObservation());
					
					Button cancelB = (Button) dialog.findViewById(R.id.button1);
					cancelB.setOnClickListener(new OnClickListener(){
						public void onClick(View view) {
							dialog.hide();
							selecteditem=-1;
						}});
					Button saveB = (Button) dialog.findViewById(R.id.button2);
					saveB.setOnClickListener(new OnClickListener(){
						public void onClick(View view) {
							EditText cname = (EditText)dialog.findViewById(R.id.costnametext);
							EditText cvalue = (EditText)dialog.findViewById(R.id.costvalueText);
							EditText cdetail = (EditText)dialog.findViewById(R.id.detailstext);
							String cnameString= cname.getText().toString();
							String cvalueString= cvalue.getText().toString();
							cnameString = cnameString.trim();
							cvalueString = cvalueString.trim();
							if(cnameString.length()>0 && isNumber(cvalueString)){
								MoneySource s2= new MoneySource(cnameString, Double.parseDouble(cvalueString), cdetail.getText().toString(), new Date());
								// The edited cost keeps its index, so row order stays the same.
								costArray.set(selecteditem, s2);
								dialog.hide();
								saveToFile();
								updateGraph();
							} else {
								Context context = getApplicationContext();
								int duration = Toast.LENGTH_LONG;
								Toast toast = Toast.makeText(context, R.string.enternamecost, duration);
								toast.show();
							}	
						}});
					dialog.show();
				}
			});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
					selecteditem=-1;
				}
			});
				dialog.show();
		}
	});
	
} 	
	
	/**
	 * Appends every cost element and then every fund element to the arrays, so it suits a single
	 * call on a fresh activity. Each entry needs name, value, detail and date children; name,
	 * value and date need text, while detail may be empty. Any missing part or bad number throws
	 * and ends the whole read in the catch below.
	 */
	private void parseXML() throws ParserConfigurationException{
		 try{
		        //Get the DocumentBuilder
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        //Get the XML
		        File inputFile = new File(fileName);
		        //Parse the XML
		        Document doc = db.parse(inputFile);
		        // Locale.US makes day and month names match the English names Date.toString
		        // writes, whatever the device language.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
		        // Normalizing merges adjacent text nodes, so item(0) of an element's children
		        // holds its whole text.
		        doc.getDocumentElement().normalize();
		        //create a list of costs
		        NodeList nodeList = doc.getElementsByTagName("cost");
		        for (int i = 0; i < nodeList.getLength(); i++) {
		            Node node = nodeList.item(i);
		            Element fstElmnt = (Element) node;
		            // Searched only inside this cost element, taking the first match.
		            NodeList nameList = fstElmnt.getElementsByTagName("name");
		            Element nameElement = (Element) nameList.item(0);
		            // The variable is reused to hold the text children of the name element.
		            nameList = nameElement.getChildNodes();
		            NodeList valueList = fstElmnt.getElementsByTagName("value");
		            Element valueElement = (Element) valueList.item(0);
		            valueList = valueElement.getChildNodes();
		            NodeList detailList = fstElmnt.getElementsByTagName("detail");
		            Element detailElement = (Element) detailList.item(0);
		            detailList = detailElement.getChildNodes();
		            String detailString;
		            // An empty detail element has no child node, so item(0) is null and the detail
		            // becomes "".
		            if(detailList.item(0)==null){
		            	detailString="";
		            }
		            else{
		            	detailString = detailList.item(0).getNodeValue();	
		            }
		            
		            NodeList dateList = fstElmnt.getElementsByTagName("date");
		            Element dateElement = (Element) dateList.item(0);
		            dateList = dateElement.getChildNodes();
		            // The date is read back from the Date.toString() form written by saveToFile, so
		            // both sides must keep that format.
		            Date d = dateFormat.parse(dateList.item(0).getNodeValue());
		            
		            // Values written as "450.0" by saveToFile parse back to 450.0.
		            MoneySource s= new MoneySource(nameList.item(0).getNodeValue(),Double.parseDouble(valueList.item(0).getNodeValue()), detailString,d);
		            costArray.add(s);
		        }
		        //Recover funds
		         nodeList = doc.getElementsByTagName("fund");
			        // Funds are read exactly like costs and appended to fundsArray.
			        for (int i = 0; i < nodeList.getLength(); i++) {
			            Node node = nodeList.item(i);
			            Element fstElmnt = (Element) node;
			            NodeList nameList = fstElmnt.getElementsByTagName("name");
			            Element nameElement = (Element) nameList.item(0);
			            nameList = nameElement.getChildNodes();
			            NodeList valueList = fstElmnt.getElementsByTagName("value");
			            Element valueElement = (Element) valueList.item(0);
			            valueList = valueElement.getChildNodes();
			            NodeList detailList = fstElmnt.getElementsByTagName("detail");
			            Element detailElement = (Element) detailList.item(0);
			            detailList = detailElement.getChildNodes();
			            
			            String detailString;
			            if(detailList.item(0)==null){
			            	detailString="";
			            }
			            else{
			            	detailString = detailList.item(0).getNodeValue();			            	
			            }
			            
			            NodeList dateList = fstElmnt.getElementsByTagName("date");
			            Element dateElement = (Element) dateList.item(0);
			            dateList = dateElement.getChildNodes();
			            Date d = dateFormat.parse(dateList.item(0).getNodeValue());
			            
			            MoneySource s= new MoneySource(nameList.item(0).getNodeValue(),Double.parseDouble(valueList.item(0).getNodeValue()), detailString,d);
			            fundsArray.add(s);
			        }
		        }catch (Exception e) {
		        	e.printStackTrace();
		        	// A plan that exists but can't be read whole is not opened, so no save overwrites
		        	// its unread entries. A new plan has no file yet and opens empty.
		        	if(new File(fileName).exists()){
		        		Toast.makeText(getApplicationContext(), R.string.errreadingplan, Toast.LENGTH_LONG).show();
		        		finish();
		        	}
		        }
	}
	
	/**
	 * Recomputes both totals from the arrays, sets the labels, sizes the red bar to the cost share
	 * and the green bar to the fund share, then refreshes both lists; runs at startup and after
	 * every change.
	 */
	private void updateGraph(){
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
    	// The source bitmaps are decoded again on every call and then scaled to the sizes below.
    	Bitmap bmpRed = BitmapFactory.decodeResource(getResources(),R.drawable.red);
    	Bitmap bmpGreen = BitmapFactory.decodeResource(getResources(),R.drawable.green);
    	Bitmap bmpMarginRed = BitmapFactory.decodeResource(getResources(),R.drawable.red_border);
    	Bitmap bmpMarginGreen = BitmapFactory.decodeResource(getResources(),R.drawable.green_border);
    	Bitmap bmpCenter = BitmapFactory.decodeResource(getResources(),R.drawable.midle);
    	// Reset before summing, since the totals are rebuilt in full rather than adjusted.
    	costs=0;
    	for(int i=0; i<costArray.size();i++)
    		costs+=costArray.get(i).getValue();
    	
    	funds=0;
    	for(int i=0; i<fundsArray.size();i++)
    		funds+=fundsArray.get(i).getValue();
		// Totals show in double form with a trailing space, e.g. "450.0 ".
		CostsText.setText(""+costs+" ");
		FundsText.setText(""+funds+" ");
		
		ImageView marginRed =(ImageView)this.findViewById(R.id.marginRed);
		ImageView marginGreen =(ImageView)this.findViewById(R.id.marginGreen);
		ImageView middleImg = (ImageView)findViewById(R.id.imgMidle);
		
    	// The border and middle images get fixed sizes, 3 by 50 and 50 by 50, whatever the totals
    	// are.
    	Bitmap resizeMarginRed = Bitmap.createScaledBitmap(bmpMarginRed, 3, 50, true);
    	Bitmap resizeMarginGreen = Bitmap.createScaledBitmap(bmpMarginGreen, 3, 50, true);
    	Bitmap resizeMiddle = Bitmap.createScaledBitmap(bmpCenter, 50, 50, true);
    	
		marginRed.setImageBitmap(resizeMarginRed);
		marginGreen.setImageBitmap(resizeMarginGreen);
		middleImg.setImageBitmap(resizeMiddle);
    	
    	// With both totals 0 the share would be 0/0, so both bars get 1 pixel, since
    	// createScaledBitmap rejects a width of 0, and the balance shows 0.
    	if(costs==0 && funds==0){//scale to 1px
    		Bitmap resizedbitmapRed = Bitmap.createScaledBitmap(bmpRed, 1, 50, true);
        	Bitmap resizedbitmapGreen = Bitmap.createScaledBitmap(bmpGreen, 1, 50, true);
    		RedImg.setImageBitmap(resizedbitmapRed);
        	GreenImg.setImageBitmap(resizedbitmapGreen);
        	TotalFundsText.setText(""+getString(R.string.totalfunds)+": "+0);
    	}
    	else{
    		// Cost share truncated to a whole percent: costs 30 and funds 70 give 30, while costs
    		// 1 and funds 2 give 33.
    		int percent= (int)(100*costs/(costs+funds));
        	Bitmap resizedbitmapRed;
        	Bitmap resizedbitmapGreen;
        	// Each bar gets its share of half the screen width minus 50. For a width of 720 that
        	// leaves 310, so 30 percent makes red 9300/100 = 93 and green 21700/100 = 217. A share
        	// of 0 would give width 0, so 1 pixel is used.
        	if(percent>0)
        		resizedbitmapRed = Bitmap.createScaledBitmap(bmpRed, (((screenWidth/2)-50)*percent)/100, 50, true);
        	else
        		resizedbitmapRed=Bitmap.createScaledBitmap(bmpRed, 1, 50, true);
        	// percent reaches 100 when funds are 0 and costs are not, and green then falls back to
        	// 1 pixel.
        	if(percent<100)
        		resizedbitmapGreen = Bitmap.createScaledBitmap(bmpGreen, (((screenWidth/2)-50)*(100-percent))/100, 50, true);
        	else
        		resizedbitmapGreen=Bitmap.createScaledBitmap(bmpGreen, 1, 50, true);
        	RedImg.setImageBitmap(resizedbitmapRed);
        	GreenImg.setImageBitmap(resizedbitmapGreen);
        		// The balance is funds minus costs, e.g. 70.0 - 30.0 gives 40.0, and it is
        		// negative when costs are higher.
        		TotalFundsText.setText(""+getString(R.string.totalfunds)+": "+(funds-costs));
    	}
    	// Every redraw also rebuilds the list rows, so callers need only updateGraph after a
    	// change.
    	updateList();
    }
    public void updateList() {
    	// Each row maps the "text" key to the txtItem view of listitemnormal; the adapters keep
    	// the static lists themselves, so filling them next still shows the new rows.
    	SimpleAdapter adapter=new SimpleAdapter(this, list, R.layout.listitemnormal, new String[] { "text"}, new int[] { R.id.txtItem });
    	SimpleAdapter adapter2=new SimpleAdapter(this, list2, R.layout.listitemnormal, new String[] { "text"}, new int[] { R.id.txtItem });
    	populateList();
    	// Setting a new adapter redraws the list from row 0 with the current contents.
    	costsList.setAdapter(adapter);
    	fundsList.setAdapter(adapter2);
    }
    /**
     * Rebuilt from scratch on each call, with row i holding the toString of array entry i, so
     * positions always equal array indices.
     */
    private void populateList(){
		list.clear();
		list2.clear();
		for(int i = 0; i< costArray.size();i++){
			HashMap<String,String> temp = new HashMap<String, String>();
			temp.put("text", costArray.get(i).toString());
			list.add(temp);
		}
		for(int i = 0; i< fundsArray.size();i++){
			HashMap<String,String> temp = new HashMap<String, String>();
			temp.put("text", fundsArray.get(i).toString());
			list2.add(temp);
		}
	}
    // True when the trimmed value reads as a double, as entries need; "" and "." do not
    private static boolean isNumber(String text){
    	// Double.parseDouble also accepts a sign and exponent forms, so "-5" and "1e3" pass as
    	// well.
    	try {
    		Double.parseDouble(text);
    		return true;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }
    // Escapes the characters that would break the XML text content
    static String escapeXml(String text){
    	if(text==null)
    		return null;
    	// The ampersand is replaced first so the entities added by the next two replacements are
    	// not escaped again: "a<b & c" becomes "a&lt;b &amp; c".
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    /**
     * Rewrites the whole file from both arrays on every call, with cost entries, then fund
     * entries, then a total block inside one maintag root.
     */
    private void saveToFile(){
    	File fout= new File(fileName);
        // A missing file is created first; if that fails the error is only printed, and the
        // FileWriter below tries to open the path anyway.
        if (!fout.exists()) {
         try {
        	 fout.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
        }
        String sout= new String();
        sout=sout+"<maintag>\n";
        for(int i=0; i<costArray.size(); i++){
        	sout=sout+"\t<cost>\n";
        	// Name and detail go through escapeXml because they are user text; value and date come
        	// from number and Date formatting.
        	sout=sout+"\t\t<name>"+escapeXml(costArray.get(i).toString())+"</name>\n";
        	// Written in double form, e.g. 450.0, which parseXML reads back with
        	// Double.parseDouble.
        	sout=sout+"\t\t<value>"+costArray.get(i).getValue()+"</value>\n";
        	sout=sout+"\t\t<detail>"+escapeXml(costArray.get(i).getObservation())+"</detail>\n";
        	// Date.toString form, which the dateFormat pattern in parseXML reads back.
        	sout=sout+"\t\t<date>"+costArray.get(i).getDate().toString()+"</date>\n";
        	sout=sout+"\t</cost>\n";
        }
        for(int i=0; i<fundsArray.size(); i++){
        	sout=sout+"\t<fund>\n";
        	sout=sout+"\t\t<name>"+escapeXml(fundsArray.get(i).toString())+"</name>\n";
        	sout=sout+"\t\t<value>"+fundsArray.get(i).getValue()+"</value>\n";
        	sout=sout+"\t\t<detail>"+escapeXml(fundsArray.get(i).getObservation())+"</detail>\n";
        	sout=sout+"\t\t<date>"+fundsArray.get(i).getDate().toString()+"</date>\n";
        	sout=sout+"\t</fund>\n";
        }
        // parseXML only reads cost and fund elements; SelectChart reads this total block for the
        // comparison chart.
        double sum=0;
        // The sums are taken from the arrays here rather than from the costs and funds fields,
        // because the handlers call saveToFile before updateGraph refreshes those fields.
        sout=sout+"\t<total>\n";
        for(int i=0; i<costArray.size();i++)
        	sum+=costArray.get(i).getValue();
        sout=sout+"\t\t<costs>"+sum+"</costs>\n";
        sum=0;
        for(int i=0; i<fundsArray.size();i++)
        	sum+=fundsArray.get(i).getValue();
        sout=sout+"\t\t<funds>"+sum+"</funds>\n";
        sout=sout+"\t</total>\n";
        sout=sout+"</maintag>\n";
        try {
        	Log.d("Save", "Saved to file");
        	// Opening without append truncates the file, so it holds only this content; a write
        	// failure is only printed, and the entries stay in memory.
        	FileWriter fWriter = new FileWriter(fout);
        	BufferedWriter out = new BufferedWriter(fWriter);
        	out.write(sout);
        	//Close the output stream
        	out.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
}
