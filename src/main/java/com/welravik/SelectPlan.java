package com.welravik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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
 * The launcher. It lists the plans named in index.xml and opens the tapped one in WelraVik,
 * adds a new plan to the index and opens it, and starts SelectChart to compare plans.
 */
public class SelectPlan extends Activity {
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String folder = Environment.getExternalStorageDirectory() + "/WelraVik/";
	private ArrayList<String> filenames = new ArrayList<String>();
	private ArrayList<String> filepath = new ArrayList<String>();
	private ListView plans;
	private EditText planName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectplan);
		planName = (EditText)findViewById(R.id.planname);
		plans = (ListView)findViewById(R.id.plans);
		plans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				openPlan(filepath.get(arg2));
			}
		});
		Button newPlanButton = (Button)findViewById(R.id.newplan);
		newPlanButton.setOnClickListener(new View.OnClickListener() {
			// the new plan's file is only written once WelraVik saves its first entry
			public void onClick(View arg0) {
				String name = planName.getText().toString().trim();
				if(name.length()>0){
					String path = folder + name + ".xml";
					filenames.add(name);
					filepath.add(path);
					saveIndex();
					updateList();
					openPlan(path);
				}else{
					Context context = getApplicationContext();
					Toast toast = Toast.makeText(context, R.string.enternameplan, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		Button compareButton = (Button)findViewById(R.id.compare);
		compareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SelectPlan.this, SelectChart.class));
			}
		});
		parseXML();
		updateList();
	}

	private void openPlan(String path){
		Intent intent = new Intent(this, WelraVik.class);
		intent.putExtra("filepath", path);
		startActivity(intent);
	}

	// With no index yet, parsing fails and the list stays empty.
	private void parseXML(){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(folder + "index.xml"));
			NodeList nodeList = doc.getElementsByTagName("file");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element fstElmnt = (Element) nodeList.item(i);
				Node path = fstElmnt.getElementsByTagName("path").item(0);
				// an entry without a path names no plan to open, and is left out
				if(path == null) continue;
				filenames.add(fstElmnt.getElementsByTagName("name").item(0).getTextContent());
				filepath.add(path.getTextContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rewrites the whole index from filenames and filepath, creating the folder on a first start.
	private void saveIndex(){
		new File(folder).mkdirs();
		String sout = "<maintag>\n";
		for(int i=0; i<filenames.size(); i++){
			sout = sout + "\t<file>\n";
			sout = sout + "\t\t<name>" + WelraVik.escapeXml(filenames.get(i)) + "</name>\n";
			sout = sout + "\t\t<path>" + WelraVik.escapeXml(filepath.get(i)) + "</path>\n";
			sout = sout + "\t</file>\n";
		}
		sout = sout + "</maintag>\n";
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(folder + "index.xml"));
			out.write(sout);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void updateList() {
		SimpleAdapter adapter = new SimpleAdapter(
				this, list, R.layout.listitemnormal, new String[] {"text"}, new int[] {R.id.txtItem});
		list.clear();
		for(int i=0; i<filenames.size(); i++){
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("text", filenames.get(i));
			list.add(temp);
		}
		plans.setAdapter(adapter);
	}
}
