/*
 * Shows the second navigation tab as a stack of five information cards about a school, with titles
 * from keys and bodies from the static contents array. init sets up the title bar, attaches the
 * adapter, posts the titles after a short delay and then starts one background fetch of an
 * introduction text. That fetch reads a cached copy from the app's external cache directory, or
 * downloads a page, extracts one element's inner HTML and writes it to the cache. A non-empty
 * result replaces contents[0] on the main thread and the adapter is told to redraw, while an empty
 * one leaves the built-in text in place.
 */
package com.belmevan.activitys.main.fragments.navtab2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allavex.BaseApplication;
import com.allavex.BaseFragment;
import com.blankj.utilcode.util.Utils;
import com.framework.xutils.http.RequestParams;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.framework.xutils.x;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab2.adapter.TestStackAdapter;
import com.belmevan.ui.buttom.ButtonRectangle;
import com.belmevan.ui.cardstack.CardStackView;
import com.belmevan.ui.cardstack.UpDownAnimatorAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The annotation names the layout whose view ids the ViewInject fields below refer to.
 */
@ContentView(R.layout.fragment_message_new)
public class MessageFragmentNew extends BaseFragment implements CardStackView.ItemExpendListener {
    /**
     * Five colour resources, one for each entry in keys and contents; the fourth and fifth repeat
     * the first two.
     */
    public static final int[] cardColors = {
        R.color.messageNew_title1,
        R.color.messageNew_title2,
        R.color.messageNew_title3,
        R.color.messageNew_title1,
        R.color.messageNew_title2
    };
    /**
     * A raw HashMap filled by an anonymous subclass's instance initializer. Keys 2, 3 and 4 hold
     * one, three and three image resources, so a lookup of 0, 1 or any other key returns null.
     */
    public static final Map<Integer,Integer[]> messageImgs = new HashMap(){{
       put(2,new Integer[]{R.mipmap.zy1});
       put(3,new Integer[]{R.mipmap.zy2_1,R.mipmap.zy2_2,R.mipmap.zy2_3});
       put(4,new Integer[]{R.mipmap.zy3_1,R.mipmap.zy3_2,R.mipmap.zy3_3});
    }};
    /**
     * Card bodies in the same order as keys. Entries 0 and 1 are plain text with full-width space
     * indents and newline breaks, and entries 2 to 4 are HTML fragments. The array is static and
     * not final, so a downloaded introduction written into index 0 stays for every later instance
     * in the same process.
     */
    public static String[] contents = new String[]{
        "　　晨光书院由原本溪职校、新安职校、宁武职校、风光职校、扬州中学、区职工中专、区成人中等学校等七所学校合并而成。2000年5月被国家教委认定为国家级重点职校。学校先后加入上海市旅游职业教育集团、上海市商贸职业教育集团、上海市电子信息职业教育集团。同时，学校还是第八十三国家职业技能鉴定所。\n" +
        "　　学校占地面积92亩，建筑面积5.4万平方米，拥有现代化的教育教学设施设备和信息化网络系统，配备了与企业同步的汽车钣金、数控、中餐烹饪、计算机应用、学前教育、电子钢琴、美术设计室等实训场室62个。\n" +
        "　　学校设有艺术、商贸旅游和机电三大类专业群，下设中餐烹饪与营养膳食和汽车车身修复和动漫游戏等15个专业，另设综合高中。截至2013年9月，学校现有教学班56个，学生1585名；教职工160名，其中教师125名，中高级教师占比86.4%。\n" +
        "　　在全校师生的共同努力下，学校以德育为首位，以教学为中心，以后勤为保障，严格执行管理规范，强化管理绩效，稳步提升学校的管理能力和管理水平，着力打造学校特色和品牌。学校毕业生素质好、技能强，深受企业欢迎，近年来学生就业率一直稳定在96%以上。\n" +
        "　　近年来学校先后获得“全国学校艺术教育先进单位”、“上海市文明单位”、“上海市依法治校示范校”、“上海市中小学行为规范示范学校”、“上海市艺术教育特色学校”等荣誉称号。在2012年全国中等职业学校优秀网站评选活动中，学校网站荣获“百佳网站”称号。" +
        "\n\n晨光书院有两个校区:\n" +
        "　　(总校区)东湖校区地址：东湖路1号\n" +
        "　　邮编：100001\n" +
        "　　交通：轨交M8线、公交6、8、90、103、115、70、80、14、713、220、538、842、975、522、713、723、716、大桥三线、大桥四线\n" +
        "　　电话：01234567（总机）\n\n" +
        "　　西山校区地址：西山村2号\n" +
        "　　邮编：100002\n" +
        "　　交通：轨交M8线、公交28、139、137、61、942、538、537、813、817、854、870\n" +
        "　　电话：01234568（总机）",
        "晨光书院有两个校区:\n" +
        "　　东湖校区(总校区)：东湖路1号\n" +
        "　　邮编：100001\n" +
        "　　交通：轨交M8线、公交6、8、90、103、115、70、80、14、713、220、538、842、975、522、713、723、716、大桥三线、大桥四线\n" +
        "　　电话：01234567（总机）\n\n" +
        "　　西山校区(东)：西山村2号\n" +
        "　　邮编：100002\n" +
        "　　交通：轨交M8线、公交28、139、137、61、942、538、537、813、817、854、870\n" +
        "　　电话：01234568（总机）　　西山校区(西)：西山村3号\n" +
        "　　邮编：100002\n" +
        "　　交通：轨交M8线、公交28、139、137、61、942、538、537、813、817、854、870\n" +
        "　　电话：01234569（总机）",
        "<html><body><font size='+3'><b><center>现代汽车专业群</center></b></font><br/><br/>" +
        "●现代汽车专业群包括“汽车车身修复”专业、“汽车运用与维修”专业、“汽车整车与配件营销”专业，是学校重点建设专业。<br/><br/>" +
        "●学校是世界技能大赛汽车车身修理项目中国集训基地，拥有全国一流的汽车车身修复教学设施设备。<br/><br/>" +
        "●汽车车身修复专业的学生代表中国，参加在德国莱比锡举办的第42届世界技能大赛车身修理项目比赛，获得第六名的好成绩。<br/><br/>" +
        "●学校与国际车身修复顶级品牌企业瑞典卡尔拉得公司建立了深度的校企合作关系，共同建立了“卡尔拉得晨光培训中心”和“校企合作教学工厂”。<br/><br/>" +
        "●学校与上海汽车集团股份有限公司（上汽集团）建立了校企合作关系，上汽集团把我校作为集团车身修复项目的培训与大赛训练的基地。<br/><br/>" +
        "●毕业生素质好、技能强，深受企业欢迎，近年来学生就业率一直稳定在96％以上。<br/><br/>" +
        "●2014年起，学校在应届初中毕业生中挑选品学兼优学生组成“卡尔拉得”冠名班，定向培养具备车身整形、修复能力等方面的技能型专业人才，并取得人力资源和社会保障局的汽车维修钣金工（中级）职业资格证书。<br/></body><html>",
        "<h2><b><center>旅游烹饪专业群</center></b></h2><br/><br/>" +
        "●旅游烹饪专业群包括“中餐烹饪与营养膳食”专业、“高星级饭店运用与管理”专业、“旅游服务与管理”专业。<br/><br/>" +
        "●中餐烹饪与营养膳食专业是学校重点建设专业，享受国家专业奖励，为免费专业（学费书簿费全免）。<br/><br/>" +
        "●学校建有实训功能齐全的烹饪实训中心。该中心配备了一流的设施设备，面积达2400平方米，内设中式烹调实训室、西式烹调实训室、中式面点实训室、西式面点实训室、冷盘实训室和示教室等，可以至少同时容纳120名学生进行操作训练。<br/><br/>" +
        "●学生在全国、上海市职业技能大赛中屡获佳绩。<br/><br/>" +
        "●高星级饭店运用与管理专业与多家高星级酒店及高端餐饮企业建立了良好的合作关系，多位著名烹饪大师成为学校兼职教师。<br/><br/>" +
        "●该专业享受国家专业奖励，为免费专业（学费书簿费全免）。<br/><br/>" +
        "●学校建有实训功能齐全、配备了一流设施设备的实训中心。<br/><br/>" +
        "●本专业与多家高星级酒店及高端餐饮企业建立了良好的合作关系。<br/><br/>" +
        "●学生在上海市职业技能大赛中屡获佳绩。<br/><br/>" +
        "●旅游服务与管理专业为上海东方明珠广播电视塔有限公司定向培养具有旅游管理和酒店管理方面的技能型专业人才，学生毕业后主要就业岗位有：景点接待礼仪、讲解、引导员\\主题餐厅礼仪迎宾、首席服务员\\旅游纪念品导购员\\游船服务接待员等。<br/><br/>" +
        "●学校建有实训功能齐全、设施设备一流的实训中心。<br/><br/>" +
        "●旅游服务与管理专业为上海东方明珠广播电视塔有限公司定向培养具备具有旅游管理和酒店管理方面的技能型专业人才，成绩合格的学生同时取得上海市人力资源和社会保障局、上海旅游局等部门颁发的相关职业资格证书。<br/><br/>" +
        "●学校毕业生素质好、技能强，深受企业欢迎，近年来学生就业率一直稳定在96％以上。<br/>",
        "<h3><b><center>创意设计专业群</center></b></h3><br/>" +
        "创意设计专业群" +
        "●创意设计专业群包括“动漫游戏”专业、“美术设计与制作”专业、“计算机应用”专业。<br/><br/>" +
        "●动漫游戏专业是学校重点建设专业。动漫游戏专业是新兴且极具特色的专业。学生在专业技术的学习中获得磨练与飞跃，专业技能与职业素质共同提升，在国家级、市级等各项比赛中硕果累累。学生们在美学艺术的领域中成长与脱变。<br/><br/>" +
        "●美术设计与制作专业致力于培养具备美术设计创作能力艺术作品、鉴赏能力、且基本功扎实的人才。为各大高等院校美术专业培养优秀的生力军。<br/><br/>" +
        "●计算机应用专业主要培养具有文字处理、报表处理、数据管理、多媒体制作、因特网应用、局域网组建和管理、系统基本维护能力的复合型中级应用人才。<br/><br/>" +
        "●学校建有实训条件一流的“上海市艺术开放实训中心”。中心内设有动画线描室、动画背景室、电脑绘制设计室、苹果机房、PC机房、多媒体教室及画室。所有实训室都按照高水平艺术人才培养的需求配备了先进齐全的实训设备，使学生享受到最优质的教学资源。学生可以在实训中心中进行全方位的技能训练，为今后走上工作岗位奠定扎实的基础。<br/><br/>" +
        "●学校建有设施设备先进的计算机应用专业教学设施设备。<br/><br/>" +
        "●本专业与多家知名企业建立了良好的合作关系。<br/><br/>" +
        "●学校毕业生素质好、技能强，深受企业欢迎，近年来学生就业率一直稳定在96％以上。<br/>"
    };

    @ViewInject(R.id.stackview_main)
    CardStackView stackview_main;
    /**
     * Created in init; both the delayed title update and the download callback go through it.
     */
    TestStackAdapter mTestStackAdapter;
    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.title_outher)
    ButtonRectangle rigOuth;
    @ViewInject(R.id.title_bar)
    View bar;
    @ViewInject(R.id.title_text)
    TextView tit;

    /**
     * Card titles in the same order as contents, handed to the adapter as a fixed-size list view
     * of this array.
     */
    final String[] keys = new String[]{
            "学校概况",
            "联系方式",
            "现代汽车专业群",
            "旅游烹饪专业群",
            "创意设计专业群"
    };

    /**
     * Gives the new fragment an empty argument bundle rather than none.
     */
    public static final Fragment getInstan() {
        MessageFragmentNew mfn = new MessageFragmentNew();
        mfn.setArguments(new Bundle());
        return mfn;
    }

    @Override
    public void init() {
        setStatusBar(bar);
        // Both title-bar buttons are hidden, leaving only the title text.
        back.setVisibility(View.GONE);
        rigOuth.setVisibility(View.GONE);
        // Appending "" turns the CharSequence from getText into a String, dropping any styling
        // spans.
        tit.setText(getResources().getText(R.string.main_navTab2) + "");
        mTestStackAdapter = new TestStackAdapter(getActivity());
        stackview_main.setAdapter(mTestStackAdapter);
        // The titles reach the adapter 50 ms later through the application's handler, after the
        // expend listener and animator below have already been set.
        BaseApplication.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTestStackAdapter.updateData(Arrays.asList(keys));
            }
        },50);
        stackview_main.setItemExpendListener(this);
        stackview_main.setAnimatorAdapter(new UpDownAnimatorAdapter(stackview_main));
        // Runs getIntroduceData on an io thread because it may block on file or network I/O, and
        // delivers the single emitted string on the main thread, where the adapter is touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String result ;
                try{
                    result = getIntroduceData();
                }catch (Throwable e1){
                    result = "";
                }
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // An empty result, whether from a failure or an empty response, keeps the
                        // built-in first card text.
                        if(!TextUtils.isEmpty(s)){
                            contents[0] = s;
                            mTestStackAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Expanding or collapsing a card triggers nothing here.
     */
    @Override
    public void onItemExpend(boolean expend) {
    }

    /**
     * Steps the stack back one card; onNextClick below steps it forward.
     */
    public void onPreClick(View view) {
        stackview_main.pre();
    }

    public void onNextClick(View view) {
        stackview_main.next();
    }

    @Override
    public String[] getPermissions() {
        // No permissions are listed for this fragment.
        return new String[0];
    }

    /**
     * Name of the cache file inside the app's external cache directory.
     */
    public static final String cache_fiel_name = "ypzx_introduce.txt";

    // Reads the introduction from the cache file, or downloads it and writes the cache file.
    private String getIntroduceData() throws Throwable{
        File cacheFile = new File(Utils.getApp().getExternalCacheDir(),cache_fiel_name);
        // As long as this file exists, the page is not downloaded again; only deleting it brings a
        // fresh download.
        if(cacheFile.exists()&&cacheFile.isFile()){
            InputStreamReader isread = new InputStreamReader(new FileInputStream(cacheFile));
            BufferedReader br = new BufferedReader(isread);
            StringBuilder sb = new StringBuilder();
            String cursor;
            // readLine drops line terminators, so the lines are joined back together without them.
            while ((cursor = br.readLine()) != null) {
                sb.append(cursor);
            }
            // Closing the BufferedReader also closes the InputStreamReader and file stream beneath
            // it.
            br.close();
            return sb.toString();
        }else{
            RequestParams params = new RequestParams("http://www.school.example/xxgk/xxgk/xxjj.htm");
            // Blocking POST for the page; this method runs on the io thread set up in init, so the
            // wait does not stall the UI.
            String result = x.http().postSync(params,String.class);
            if(!TextUtils.isEmpty(result)){
                // Parses the page and takes the element with id vsb_content, whose markup becomes
                // the first card's text.
                Document doc = Jsoup.parse(result);
                Element ele = doc.getElementById("vsb_content");
                String content = ele.text();
                Elements eles = ele.select("a[href]");
                // Each link keeps its tag and attributes but loses its inner text and children.
                // For example, an anchor reading "more" becomes an empty anchor, so no link label
                // remains in the extracted HTML.
                for (Element temp : eles){
                    temp.html("");
                }
                // The inner HTML, not the plain text, is what gets cached and returned, so the
                // element's markup is kept.
                content = ele.html();
                cacheFile.createNewFile();
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile))) {
                    bw.write(content);
                    bw.flush();
                } catch (IOException e) {
                    // A half-written cache would be read back as the whole page: keep none.
                    cacheFile.delete();
                }
                // The content is returned even when writing the cache failed, so this run still
                // shows it.
                return content;
            }
        }
        // Reached only when the download gave a null or empty response.
        return "";
    }
}
