/*
 * Holds one slideshow template: a display name, a preview image, a color, grouped animation
 * actions, and music, background, border and finish resource ids, plus a type tag. Two static
 * factories build templates from the template name string array: a single default template and a
 * fixed list of eight. Resource fields a factory does not set stay 0, and a type it does not set
 * stays null.
 */
package com.cyroren.gallery.preview.objects;

import android.content.Context;

import com.cyroren.gallery.R;
import com.cyroren.gallery.preview.template.AnimationAction;
import com.cyroren.gallery.preview.template.PreviewAnimations;

import java.util.ArrayList;
import java.util.List;

public class Template {

	private String name;
	private int imageRes;
	private int colorRes;
	/**
	 * Outer list of inner action lists, built by the PreviewAnimations factories. The setter
	 * stores the list reference as given, and the getter returns that same list.
	 */
	private ArrayList<ArrayList<AnimationAction>> actions;
	private int musicRes;
	private int backgroundRes;
	private int borderRes;
	private int finishRes;
	private TemplateType type;

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getImageRes() {
		return imageRes;
	}
	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}
	public int getColorRes() {
		return colorRes;
	}
	public void setColorRes(int colorRes) {
		this.colorRes = colorRes;
	}
	
	public ArrayList<ArrayList<AnimationAction>> getActions() {
		return actions;
	}
	public void setActions(
			ArrayList<ArrayList<AnimationAction>> actions) {
		this.actions = actions;
	}
	public int getMusicRes() {
		return musicRes;
	}
	public void setMusicRes(int musicRes) {
		this.musicRes = musicRes;
	}
	public int getBackgroundRes() {
		return backgroundRes;
	}
	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}
	public int getBorderRes() {
		return borderRes;
	}
	public void setBorderRes(int borderRes) {
		this.borderRes = borderRes;
	}
	public int getFinishRes() {
		return finishRes;
	}
	public void setFinishRes(int finishRes) {
		this.finishRes = finishRes;
	}
	public TemplateType getType() {
		return type;
	}
	public void setType(TemplateType type) {
		this.type = type;
	}
	
	/**
	 * Uses the same name slot, animations, music and background as the STREET template in
	 * loadTemplates. It differs in using the filter_origin image and in leaving type null and
	 * borderRes and finishRes at 0. It needs at least three names.
	 */
	public static Template createDefaultTemplate(Context context) {
		Template template = new Template();
		template.setImageRes(R.drawable.filter_origin);
		template.setColorRes(R.color.filter_color_black);
		String[] names = context.getResources().getStringArray(R.array.template_name_array);
		template.setName(names[2]);
		template.setActions(PreviewAnimations.createTranslateSequences());
		template.setMusicRes(R.raw.street_music);
		template.setBackgroundRes(R.drawable.street_bg);
		return template;
	}
	
	/**
	 * Reads names 0 to 5, then 7 and 8, skipping slot 6. The array therefore needs at least nine
	 * entries, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public static List<Template> loadTemplates(Context context) {
		Template template1 = new Template();
		template1.setImageRes(R.drawable.temp_4_wenxin);
		template1.setColorRes(R.color.filter_color_black);
		String[] names = context.getResources().getStringArray(R.array.template_name_array);
		template1.setName(names[0]);
		template1.setActions(PreviewAnimations.createSlideSequences());
		// Only this template sets border and finish resources; the others keep 0 for both.
		template1.setBackgroundRes(R.drawable.boy_bg);
		template1.setBorderRes(R.drawable.boy_border);
		template1.setMusicRes(R.raw.boy_music);
		template1.setFinishRes(R.drawable.boy_finish);
		template1.setType(TemplateType.BOY);
		
		Template template2 = new Template();
		template2.setImageRes(R.drawable.temp_8_wuhou);
		template2.setColorRes(R.color.filter_color_black);
		template2.setName(names[1]);
		template2.setActions(PreviewAnimations.createWobbleSequences());
		template2.setBackgroundRes(R.drawable.sea_bg);
		template2.setMusicRes(R.raw.sea_music);
		template2.setType(TemplateType.SEA);

		Template template3 = new Template();
		template3.setImageRes(R.drawable.temp_3_jiepai);
		template3.setColorRes(R.color.filter_color_black);
		template3.setName(names[2]);
		template3.setActions(PreviewAnimations.createTranslateSequences());
		template3.setMusicRes(R.raw.street_music);
		template3.setBackgroundRes(R.drawable.street_bg);
		template3.setType(TemplateType.STREET);
		
		Template template4 = new Template();
		template4.setImageRes(R.drawable.temp_2_lvtu);
		template4.setColorRes(R.color.filter_color_black);
		template4.setName(names[3]);
		template4.setActions(PreviewAnimations.createScaleOutSequences());
		template4.setBackgroundRes(R.drawable.view_bg);
		template4.setMusicRes(R.raw.view_music);
		template4.setType(TemplateType.VIEW);
		
		Template template5 = new Template();
		template5.setImageRes(R.drawable.temp_7_nuannuan);
		template5.setColorRes(R.color.filter_color_black);
		template5.setName(names[4]);
		template5.setActions(PreviewAnimations.createSwingSequences());
		// This template and template6 set no background, so backgroundRes stays 0 for both.
		template5.setMusicRes(R.raw.cat_music);
		template5.setType(TemplateType.CAT);
		
		Template template6 = new Template();
		template6.setImageRes(R.drawable.temp_1_jingmi);
		template6.setColorRes(R.color.filter_color_black);
		template6.setName(names[5]);
		template6.setActions(PreviewAnimations.createShakeSequences());
		template6.setMusicRes(R.raw.food_music);
		template6.setType(TemplateType.FOOD);
		
		Template template7 = new Template();
		template7.setImageRes(R.drawable.temp_5_manbu);
		template7.setColorRes(R.color.filter_color_black);
		// Uses names[7], not names[6].
		template7.setName(names[7]);
		template7.setActions(PreviewAnimations.createPulseSequences());
		template7.setMusicRes(R.raw.photo_music);
		template7.setBackgroundRes(R.drawable.photo_bg);
		template7.setType(TemplateType.PHOTO);
		
		Template template8 = new Template();
		template8.setImageRes(R.drawable.temp_6_peiban);
		template8.setColorRes(R.color.filter_color_black);
		template8.setName(names[8]);
		template8.setActions(PreviewAnimations.createBounceSequences());
		template8.setBackgroundRes(R.drawable.wood_bg);
		template8.setMusicRes(R.raw.wood_music);
		template8.setType(TemplateType.WOOD);
		
		// The add order sets each template's list position: FOOD, VIEW, STREET, BOY, PHOTO, WOOD,
		// CAT, SEA. For example, position 0 holds template6, named from names[5], and position 7
		// holds template2 from names[1].
		List<Template> templates = new ArrayList<Template>(8);
		templates.add(template6);
		templates.add(template4);
		templates.add(template3);
		templates.add(template1);
		templates.add(template7);
		templates.add(template8);
		templates.add(template5);
		templates.add(template2);
		return templates;
	}
	
	/**
	 * One tag per template built by loadTemplates. createDefaultTemplate leaves its template's
	 * type null.
	 */
	public static enum TemplateType {
		BOY,
		SEA,
		STREET,
		VIEW,
		CAT,
		FOOD,
		PHOTO,
		WOOD
	}
}
