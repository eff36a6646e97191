/*
 * Settings screen for a desktop widget: refresh interval in minutes, skin, background and text
 * colours, plus links to IgnoreActivity and AutomatismActivity. onCreate loads TaskPreference and
 * copies skin and colours into GlobalVariable. The skin and colour dialogs change only those
 * GlobalVariable fields, and nothing reaches storage until the save button copies them into
 * taskPrefs, calls savePostitConfig and schedules a repeating AlarmReceiver broadcast. The two
 * colour dialogs share one set of seek bars and text fields, and the activity serves as listener
 * for the screen rows, the seek bars and the dialog cancel buttons, routing clicks by view id in
 * onClick.
 */
package com.android.silence.task;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.silence.global.GlobalVariable;
import com.android.silence.receive.AlarmReceiver;
import com.android.silence.tools.DialogUtils;
import com.android.silence.tools.TaskPreference;

/**
 * 插件设置
 *
 */
public class MyTaskSetting extends Activity implements View.OnClickListener ,SeekBar.OnSeekBarChangeListener{

	LinearLayout ignoreBtn;
	LinearLayout automatBtn;
	LinearLayout backgBtn;
	LinearLayout textColorBtn;
	LinearLayout bgTypeBtn;
	LinearLayout aboutBtn;
	EditText timeEdit;
	Button saveBtn;
	Button closeBtn;
    /**
     * Loaded in onCreate; the save button writes the edited values back through it.
     */
    TaskPreference taskPrefs;
    /**
     * The chosen index is stored as GlobalVariable.skinType; the background colour dialog opens
     * only while that index is 1.
     */
    public String[] skinArrays = { "360风格", "透明风格" };
    
	/**
	 * The colour dialog widgets below are reassigned each time a colour dialog is built, so they
	 * always refer to the dialog opened most recently.
	 */
	private EditText mRedEdit;
	private EditText mGreenEdit;
	private EditText mBlueEdit;
	private EditText mAlphaEdit;
	private SeekBar mRedSeek;
	private SeekBar mGreenSeek;
	private SeekBar mBlueSeek;
	private SeekBar mAlphaSeek;
	private TextView title_left;
	private LinearLayout llSample;
	/**
	 * Shared by the skin dialog and both colour dialogs; the confirm and cancel handlers close
	 * whichever dialog is stored here.
	 */
	private Dialog mDialog;
	private LayoutInflater mInflater;
    
    /**
   	 * 初始化界面元素
   	 */
    private void initPageValue(){
    	// The inflater is kept for the colour dialogs, which inflate their layouts on demand.
    	mInflater = this.getLayoutInflater();
    	title_left=(TextView) findViewById(R.id.title_left);
   		title_left.setText(R.string.label_setting);//设置标题
    	saveBtn = (Button) findViewById(R.id.setting_btn_ok) ;
    	closeBtn = (Button) findViewById(R.id.setting_btn_cancel) ;
    	timeEdit = (EditText) findViewById(R.id.flagTimeEdit) ;
    	ignoreBtn = (LinearLayout) findViewById(R.id.flagIgnore_layout) ;
    	automatBtn = (LinearLayout) findViewById(R.id.flagAutomatism_layout) ;
    	backgBtn = (LinearLayout) findViewById(R.id.flagbackg_layout) ;
    	textColorBtn = (LinearLayout) findViewById(R.id.flagTextColor_layout);
    	bgTypeBtn = (LinearLayout) findViewById(R.id.flagBgType_layout);
    	aboutBtn = (LinearLayout) findViewById(R.id.flagAbout_layout);
    	
    	saveBtn.setOnClickListener(this);
    	closeBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
		automatBtn.setOnClickListener(this);
		backgBtn.setOnClickListener(this);
		//====文字颜色=====================================
		textColorBtn.setOnClickListener(this);
		//====皮肤=====================================
		bgTypeBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);

	}
    
    //设置定时闹钟
   	private void setAutomatism(){

   		// A fresh TaskPreference reloaded from storage, so it reads the interval that onClick
   		// saved just before calling this method.
   		TaskPreference taskPrefs = new TaskPreference();
		taskPrefs.loadPostitConfig(this);
		
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		//设置要通过超期意图执行的PendingIntent的广播。
		Intent intent = new Intent(this, AlarmReceiver.class);
		// The same request code and explicit intent give back the same PendingIntent each time, so
		// setRepeating replaces the earlier alarm instead of adding one; the trigger time 0
		// elapsed time is already past, so the first broadcast fires at once, and the period is
		// iTime × 60000 ms, e.g. 5 gives 300000 ms.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		//这期望警报定期每n毫秒。
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,0, 60 * 1000*taskPrefs.iTime, pIntent);   
   	}
   	
  //============换肤=============================================
  	private void showSettingSkinDialog() {
  		// Picking an item closes the dialog at once and stores its index; the cancel button leaves
  		// skinType as it was.
  		mDialog = new AlertDialog.Builder(MyTaskSetting.this)
  		.setTitle("桌面插件皮肤设置")
  		.setSingleChoiceItems(skinArrays, GlobalVariable.skinType, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int which) {
  				mDialog.dismiss();
  				GlobalVariable.skinType = which;
  			}
  		})
  		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int whichButton) {
  				/* User clicked Cancel */
  			}
  		}).create();
  		mDialog.show();
  	}
   	
    @Override
	public void onClick(View v) {

    	// Save runs in this order: parse the interval, copy skin and colours from GlobalVariable,
    	// persist, then reschedule the alarm with the new interval.
    	if(v.getId() == R.id.setting_btn_ok){
			// An empty or non-numeric field saves nothing and keeps the screen open.
			try {
				taskPrefs.iTime=Integer.parseInt(timeEdit.getText().toString());
			} catch (NumberFormatException e) {
				DialogUtils.getInstance().showDefineToast(this, "请输入正确的间隔时间") ;
				return ;
			}
			// These hold either the values loaded in onCreate or those confirmed in a dialog
			// during this visit.
			taskPrefs.iBackg=GlobalVariable.bgColor;
			taskPrefs.iTxtColor=GlobalVariable.textColor;
			taskPrefs.iSkinType=GlobalVariable.skinType;
			taskPrefs.savePostitConfig(this);
			setAutomatism();
			setResult(RESULT_OK);
			finish();//保存全局设置
		}else if(v.getId() == R.id.setting_btn_cancel){
			// Cancel writes nothing; any dialog changes to GlobalVariable remain until the next
			// onCreate reloads them from storage.
			finish();
		}else if(v.getId() == R.id.flagIgnore_layout){
			Intent intent = new Intent();
			intent.setClass(this, IgnoreActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.flagAutomatism_layout){
			Intent intent = new Intent();
			intent.setClass(this, AutomatismActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.about_dialog_mid){
			
			// Clicks from dialog views arrive here because this activity is passed to them as
			// listener; this id closes the dialog held by DialogUtils.
			DialogUtils.getInstance().closeDialog() ;
		}else if(v.getId() == R.id.about_dialog_right){
			
			// Both colour dialogs receive this activity as rightBtnListener, so their cancel
			// button lands here and closes mDialog without storing a colour.
			DialogUtils.getInstance().closeDialog(mDialog) ;
		}else if(v.getId() == R.id.flagbackg_layout){
			//====当前为透明样式下 可设置==================================
			if(GlobalVariable.skinType == 1){
				showBackgDialog(this);
			}else{
				DialogUtils.getInstance().showDefineToast(this, "请在透明风格皮肤下设置") ;
			}	
		}else if(v.getId() == R.id.flagTextColor_layout){
			//======字体颜色======================================
			showTextColorDialog(this);	
		}else if(v.getId() == R.id.flagBgType_layout){
			showSettingSkinDialog();
		}else if(v.getId() == R.id.flagAbout_layout){
			// The activity is passed as click listener, so the about dialog's buttons are handled
			// by this onClick.
			DialogUtils.getInstance().showAboutDialog(this, this);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.define_title);
		
		initPageValue();

		taskPrefs = new TaskPreference();
        taskPrefs.loadPostitConfig(this);
        
        // GlobalVariable is overwritten from storage every time the screen opens, discarding
        // colour or skin changes that were never saved.
        timeEdit.setText(String.valueOf(taskPrefs.iTime));
        GlobalVariable.skinType = taskPrefs.iSkinType;
        GlobalVariable.bgColor = taskPrefs.iBackg;
        GlobalVariable.textColor = taskPrefs.iTxtColor;
	}
	
	
	//======颜色设置=========================================
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// Mirrors the moved bar's value into its matching text field.
		switch(sb.getId()){
			case R.id.sbBgRed:
	    		mRedEdit.setText(String.valueOf(mRedSeek.getProgress()));
	    		break;
	    	case R.id.sbBgGreen:
	    		mGreenEdit.setText(String.valueOf(mGreenSeek.getProgress()));
	    		break;
	    	case R.id.sbBgBlue:
	    		mBlueEdit.setText(String.valueOf(mBlueSeek.getProgress()));
	    		break;
	    	case R.id.sbBgAlpha:
	    		mAlphaEdit.setText(String.valueOf(mAlphaSeek.getProgress()));
	    		break;
	    }			
		
		// Repaints the sample from all four bars, e.g. alpha 255, red 255, green 0, blue 0 gives
		// opaque red 0xFFFF0000.
		llSample.setBackgroundColor(Color.argb(mAlphaSeek.getProgress(), mRedSeek.getProgress(), mGreenSeek.getProgress(), mBlueSeek.getProgress()));
	}

	/**
	 * Left empty; only onProgressChanged reacts to the bars.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Builds a dialog from dialog_root_2 with the colorpicker layout in its content area and the
	 * middle part hidden; confirm stores the bar colour into GlobalVariable.bgColor, cancel is
	 * routed to rightBtnListener.
	 */
	public void showBackgDialog(View.OnClickListener rightBtnListener){
		LinearLayout root=(LinearLayout)mInflater.inflate(R.layout.dialog_root_2, null);
		Button mLeftBtn=(Button) root.findViewById(R.id.about_dialog_left);
		LinearLayout mMid=(LinearLayout) root.findViewById(R.id.about_dialog_Mid);
		Button mRightBtn=(Button) root.findViewById(R.id.about_dialog_right);
		TextView mTitle=(TextView) root.findViewById(R.id.about_dialog_title);
		mMid.setVisibility(View.GONE);
		mTitle.setText("桌面插件背景颜色设置");
		mLeftBtn.setText(R.string.confirm);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {      
            @Override
            public void onClick(View v) {
            	DialogUtils.getInstance().closeDialog(mDialog);
            	// The bars still hold their values after the dismiss, so reading them here is
            	// fine.
            	GlobalVariable.bgColor = Color.argb(mAlphaSeek.getProgress(), mRedSeek.getProgress(), mGreenSeek.getProgress(), mBlueSeek.getProgress());
            }
          });
		
		mRightBtn.setText(R.string.cancel);
		mRightBtn.setOnClickListener(rightBtnListener); 
		
		LinearLayout mContent=(LinearLayout) root.findViewById(R.id.about_dialog_content);
		LinearLayout contentRoot=(LinearLayout)mInflater.inflate(R.layout.colorpicker, null);
		llSample=(LinearLayout) contentRoot.findViewById(R.id.llSample);
		mRedEdit = (EditText)contentRoot.findViewById(R.id.tvBgRed);
		mGreenEdit = (EditText)contentRoot.findViewById(R.id.tvBgGreen);
		mBlueEdit = (EditText)contentRoot.findViewById(R.id.tvBgBlue);
		mAlphaEdit = (EditText)contentRoot.findViewById(R.id.tvBgAlpha);
		mRedSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgRed);
		mGreenSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgGreen);
		mBlueSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgBlue);
		mAlphaSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgAlpha);
		// Listeners are attached before the bars are preset, so each setProgress that changes a
		// value calls onProgressChanged while later bars still hold old values; the sample is
		// therefore painted explicitly once all four are set.
		mRedSeek.setOnSeekBarChangeListener(this);
        mGreenSeek.setOnSeekBarChangeListener(this);
        mBlueSeek.setOnSeekBarChangeListener(this);
        mAlphaSeek.setOnSeekBarChangeListener(this);
		//===数值初始化===========================
        mAlphaSeek.setProgress(Color.alpha(GlobalVariable.bgColor));
		mRedSeek.setProgress(Color.red(GlobalVariable.bgColor));
		mGreenSeek.setProgress(Color.green(GlobalVariable.bgColor));
		mBlueSeek.setProgress(Color.blue(GlobalVariable.bgColor));
		llSample.setBackgroundColor(GlobalVariable.bgColor);
		// Set explicitly because onProgressChanged only runs for bars whose progress actually
		// changed.
		mRedEdit.setText(String.valueOf(mRedSeek.getProgress()));
		mGreenEdit.setText(String.valueOf(mGreenSeek.getProgress()));
		mBlueEdit.setText(String.valueOf(mBlueSeek.getProgress()));
		mAlphaEdit.setText(String.valueOf(mAlphaSeek.getProgress()));
		mContent.addView(contentRoot);
		
		// A new Dialog is made on every call and replaces the one in mDialog.
		mDialog = new Dialog(this, R.style.about_dialog);
		mDialog.setContentView(root);
		
		mDialog.show();
	}
	
	/**
	 * Same construction as showBackgDialog, but it starts from and writes to
	 * GlobalVariable.textColor, which has no skin check.
	 */
	public void showTextColorDialog(View.OnClickListener rightBtnListener){
		LinearLayout root=(LinearLayout)mInflater.inflate(R.layout.dialog_root_2, null);
		Button mLeftBtn=(Button) root.findViewById(R.id.about_dialog_left);
		LinearLayout mMid=(LinearLayout) root.findViewById(R.id.about_dialog_Mid);
		Button mRightBtn=(Button) root.findViewById(R.id.about_dialog_right);
		TextView mTitle=(TextView) root.findViewById(R.id.about_dialog_title);
		mMid.setVisibility(View.GONE);
		mTitle.setText("插件文字颜色设置");
		mLeftBtn.setText(R.string.confirm);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {      
            @Override
            public void onClick(View v) {
            	DialogUtils.getInstance().closeDialog(mDialog);
            	// The stored text colour takes effect only after the save button persists it.
            	GlobalVariable.textColor = Color.argb(mAlphaSeek.getProgress(), mRedSeek.getProgress(), mGreenSeek.getProgress(), mBlueSeek.getProgress());
            }
          });
		
		mRightBtn.setText(R.string.cancel);
		mRightBtn.setOnClickListener(rightBtnListener); 
		
		LinearLayout mContent=(LinearLayout) root.findViewById(R.id.about_dialog_content);
		LinearLayout contentRoot=(LinearLayout)mInflater.inflate(R.layout.colorpicker, null);
		llSample=(LinearLayout) contentRoot.findViewById(R.id.llSample);
		mRedEdit = (EditText)contentRoot.findViewById(R.id.tvBgRed);
		mGreenEdit = (EditText)contentRoot.findViewById(R.id.tvBgGreen);
		mBlueEdit = (EditText)contentRoot.findViewById(R.id.tvBgBlue);
		mAlphaEdit = (EditText)contentRoot.findViewById(R.id.tvBgAlpha);
		mRedSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgRed);
		mGreenSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgGreen);
		mBlueSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgBlue);
		mAlphaSeek = (SeekBar)contentRoot.findViewById(R.id.sbBgAlpha);
		mRedSeek.setOnSeekBarChangeListener(this);
        mGreenSeek.setOnSeekBarChangeListener(this);
        mBlueSeek.setOnSeekBarChangeListener(this);
        mAlphaSeek.setOnSeekBarChangeListener(this);
		//===数值初始化===========================
		mAlphaSeek.setProgress(Color.alpha(GlobalVariable.textColor));
		mRedSeek.setProgress(Color.red(GlobalVariable.textColor));
		mGreenSeek.setProgress(Color.green(GlobalVariable.textColor));
		mBlueSeek.setProgress(Color.blue(GlobalVariable.textColor));
		// The sample shows the text colour as its background.
		llSample.setBackgroundColor(GlobalVariable.textColor);
		mRedEdit.setText(String.valueOf(mRedSeek.getProgress()));
		mGreenEdit.setText(String.valueOf(mGreenSeek.getProgress()));
		mBlueEdit.setText(String.valueOf(mBlueSeek.getProgress()));
		mAlphaEdit.setText(String.valueOf(mAlphaSeek.getProgress()));
		mContent.addView(contentRoot);
		
		
		// This dialog replaces whatever mDialog held before, so the shared cancel and confirm
		// handlers close this one.
		mDialog = new Dialog(this, R.style.about_dialog);
		mDialog.setContentView(root);
		
		mDialog.show();
	}
	
	
}
