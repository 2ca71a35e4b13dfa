/*
 * Shows a grid of constellations read from the constellation.xml asset, each cell with a picture,
 * a name and a date range. Tapping a cell opens ConstellationNatureActivity with that
 * Constellation passed as a serializable extra. The adapter calls readXML once when it is built.
 * readXML runs a SAX parse through XMLContentHandler and returns the handler's list. Back asks for
 * confirmation before closing.
 */
package com.garderel.lijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garderel.lijia.domain.Constellation;
import com.garderel.lijia.util.XMLContentHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ConstellationBabyActivity extends Activity {
	private GridView constellation;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.first_constellation_baby);
		constellation = (GridView)findViewById(R.id.constellation);
		constellation.setAdapter(new ConstellationAdapter(ConstellationBabyActivity.this));
		
	}
	/**
	 * Adapter over the list loaded in its constructor; each position's id is simply its index.
	 */
	public class ConstellationAdapter extends BaseAdapter {
		private List<Constellation> list = null;
		private Context con;
		private ImageView image;
		private TextView constellation_name;
		private TextView constellation_time;
		private TextView nature;
		public ConstellationAdapter(Context c){
			this.con = c;
			list = ConstellationBabyActivity.this.readXML("constellation.xml");
		}
		public int getCount() {
			return this.list.size();
		}
		public Object getItem(int location) {
			return this.list.get(location);
		}
		public long getItemId(int location) {
			return location;
		}
		/**
		 * Reuses convertView when the grid hands one back and inflates one_constellation only
		 * otherwise. The views and the click listener are bound again on every call, because a
		 * recycled row still shows the previous item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null){
				LayoutInflater mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(R.layout.one_constellation,parent, false);
			}
			if(!(list.get(position).equals("")))
			{
				final Constellation	constellation = list.get(position);
				image = (ImageView)row.findViewById(R.id.constellation_pic);
				constellation_name = (TextView)row.findViewById(R.id.constellation_name);
				constellation_time = (TextView)row.findViewById(R.id.constellation_time);
				int picId = 0;
				// The pic field is parsed as an integer from 1 to 12 and mapped to a drawable; any
				// other number leaves picId at 0.
				switch(Integer.parseInt(constellation.getPic())){
				case 1:
					picId =  R.drawable.baiyang;
					break;
				case 2:
					picId =  R.drawable.jinniu;
					break;
				case 3:
					picId =  R.drawable.shuangzi;
					break;
				case 4:
					picId =  R.drawable.juxie;
					break;
				case 5:
					picId =  R.drawable.shizi;
					break;
				case 6:
					picId =  R.drawable.chunv;
					break;
				case 7:
					picId =  R.drawable.tianping;
					break;
				case 8:
					picId =  R.drawable.tianxie;
					break;
				case 9:
					picId =  R.drawable.sheshou;
					break;
				case 10:
					picId =  R.drawable.moxie;
					break;
				case 11:
					picId =  R.drawable.shuiping;
					break;
				case 12:
					picId =  R.drawable.shuangyu;
					break;
				}
				image.setBackgroundResource(picId);
				constellation_name.setText(constellation.getName());
				constellation_time.setText(constellation.getStartTime() + "~" + constellation.getEndTime());
				nature = (TextView)row.findViewById(R.id.nature);
				// The listener captures this position's item, and each rebinding replaces it, so a
				// recycled row opens the item it currently shows.
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ConstellationBabyActivity.this,ConstellationNatureActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("constellation",constellation);
						intent.putExtras(bundle);
						ConstellationBabyActivity.this.startActivity(intent);
					}
				});
			}
			return row;
		}
	}
		/**
		 * Returns the handler's list, or null if the parser cannot be built, the XML is malformed
		 * or the asset cannot be read; each error is only printed.
		 */
		private List<Constellation> readXML(String xmlPath) {
			List<Constellation> cons = null;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The asset stream is closed once parsed, and on an error too.
			try (InputStream in = getAssets().open(xmlPath)) {
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XMLContentHandler handler = new XMLContentHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(in));
				cons = handler.getConstellation();
				
			} catch (ParserConfigurationException pe) {
				pe.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
				}
				return cons;
		}//加载本地XML结束方法
		/**
		 * Back is consumed and a confirmation dialog is shown. Only its positive button finishes
		 * the activity, while the negative one just dismisses the dialog.
		 */
		public boolean onKeyDown(int keyCode,KeyEvent event){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定退出例假管理记录吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						ConstellationBabyActivity.this.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
