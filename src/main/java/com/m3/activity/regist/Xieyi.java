/*
 * Shows the app's software license and service agreement as styled text in one TextView, and lets
 * the user leave the screen. onCreate inflates the layout, calls Tool.updateApp, then runs
 * initView, which wires the back button and fills the TextView by appending fragments in reading
 * order. The title and section headings go through Html.fromHtml so they keep their markup
 * styling, while body paragraphs are appended as plain strings. Full-width spaces set indentation
 * and newlines set spacing. The on-screen button and the hardware back key both end the activity
 * with finish, and neither sets a result first.
 */
package com.m3.activity.regist;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

/**
 * 注册界面-服务协议界面
 */
public class Xieyi extends BaseActivity {

	/**
	 * Runs on each creation of the activity; the order matters because initView looks up views
	 * that exist only after setContentView has inflated the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass call in onCreate, so whatever BaseActivity does there
		// runs before this screen touches any view.
		super.onCreate(savedInstanceState);

		// Must come before initView: before inflation findViewById returns null, and the later
		// setOnClickListener and append calls would throw NullPointerException.
		setContentView(R.layout.xieyi);
		// Called each time this screen is created, including when a configuration change recreates
		// the activity, and always before any view is wired.
		Tool.updateApp();// 更新功能
		// Runs last so that both looked-up views already exist in the inflated layout.
		initView();
	}

	/**
	 * Builds the whole agreement at runtime instead of reading it from a resource. Each call
	 * appends to whatever the TextView already holds, so any text set in the layout comes first,
	 * and running this twice on the same view would show the agreement twice.
	 */
	private void initView() {
		// Both ids must exist in R.layout.xieyi with matching widget types; otherwise the cast
		// throws ClassCastException, or the later calls fail on null.
		Button bt_back = (Button) findViewById(R.id.bt_xieyi_back);
		TextView tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		// 返回按钮监听
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity returns the user to the screen that started it; no
				// acceptance of the agreement is recorded here.
				finish();

			}
		});

		// Html.fromHtml turns the markup into a Spanned, and append keeps its spans, so the title
		// keeps its bold and colour styling while the plain strings around it stay unstyled.
		tv_xieyi.append(Html
				.fromHtml("<p><strong><font color=\"#fdaa0b\">邻帮到家软件许可及服务协议</strong></p>"));
		// Each numbered section heading is wrapped in an h6 block and passed through Html.fromHtml
		// in the same way, so it is styled as a heading rather than as plain body text.
		tv_xieyi.append(Html.fromHtml("<h6>欢迎使用邻帮到家软件及服务。</h6>"));
		// Two ideographic spaces (U+3000) indent a paragraph's first line by two character widths,
		// the usual layout for Chinese body text. Clauses nested one level use a single such
		// space, and those nested two levels use two separate single-space appends.
		tv_xieyi.append("　　");
		tv_xieyi.append("为使用邻帮到家（以下简称“本软件”）及服务，请您阅读并遵守《邻帮到家软件许可协议》（以下简称“本协议“）。请您务必审慎阅读、充分理解各条款内容，特别是免除责任或限制责任的条款，以及开通或使用某项服务的单独协议，并选择接受或不接受。");
		// A single newline ends a paragraph within a clause; two newlines in a row leave a blank
		// line between numbered clauses.
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("除非您已阅读并接受本协议所有条款，否则您无权下载、安装或使用本软件及相关服务。您的下载、安装、使用、登录等行为即视为您已阅读并同意上述协议的约束。 如果您未满18岁，请在法定监护人的陪同下阅读协议及其他上述协议，并特别注意未成年人使用条款。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		// Section headings follow straight after the blank line of the previous clause and have no
		// indentation of their own.
		tv_xieyi.append(Html.fromHtml("<h6>一、 协议范围</h6>"));
		// Clause titles like this one are followed by a newline and an indented paragraph. Clauses
		// whose text begins right after their number, such as 1.2, run on the same line instead.
		tv_xieyi.append("1.1协议适用主本范围");
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("本协议是您与邻帮到家之间关于您下载、安装、使用、复制本软件，以及使用邻帮到家相关服务所订立的协议。");
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("“邻帮到家”是指示例网络集团及其相关服务可能存在的运营关联单位。“用户”是指使用示例网络集团相关服务的使用人，在本协议中更多地称为“您”。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("1.2本协议项下的服务是指示例网络集团向用户提供的包括但不限于app软件应用、网络媒体、互联网增值、互动娱乐、电子商务和广告等产品及服务。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("1.3您在使用示例网络集团某一特定服务时，该服务可能会另有单独的协议、相关业务规则等（以下统称为“单独协议”）。上述内容一经正式发布，即为本协议不可分割的组成部分，您同样应当遵守。您对前述任何业务规则、单独协议的接受，即视为您对本协议全部的接受。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>二、 关于本服务</h6>"));
		tv_xieyi.append("2.1本服务的内容");
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("本服务内容是指邻帮到家向用户提供的安装在电脑、手机设备上方便用户参与社区邻里互动、交流。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("2.2本服务的形式");
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("您使用本服务需要下载邻帮到家软件。对于这些软件，示例网络集团给予您一项个人的、不可转让及非排他性的许可。本软件包含的服务不符合您的使用需求时，您可以通过软件提供的卸载程序卸载相关服务。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("2.3本服务许可的范围");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		// A single ideographic space marks the third-level clauses 2.3.1 to 2.3.3 as nested under
		// 2.3, at half the indent of a body paragraph.
		tv_xieyi.append("　");
		tv_xieyi.append("2.3.1示例网络集团给予您一项个人的、不可转让及非排他性的许可，以使用本软件。您可以为非商业目的在单一台电脑设备或手机上安装、使用、显示、运行本软件。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("2.3.2您可以为使用本软件及服务的目的复制本软件的一个副本，仅用作备份。备份副本必须包含原软件中含有的所有著作权信息。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("2.3.3本条款及本协议其他条款未明示授权的其他一切权利仍由示例网络集团保留，您在行使这些权利时须另外取得示例网络集团的书面许可。示例网络集团如果未行使前述任何权利，并不构成对该权利的放弃。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>三、软件的获取</h6>"));
		tv_xieyi.append("3.1您可以直接从示例网络集团的网站上获取本软件，也可以从得到示例网络集团授权的第三方获取。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("3.2如果您从未经示例网络集团授权的第三方获取本软件或与本软件名称相同的安装程序，示例网络集团无法保证该软件能够正常使用，并对因此给您造成的损失不予负责。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>四、软件的安装与卸载</h6>"));
		tv_xieyi.append("4.1下载安装程序后，您需要按照该程序提示的步骤正确安装");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("4.2为提供更加优质、安全的服务，在本软件安装时示例网络集团可能推荐您安装其他软件，您可以选择安装或不安装。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("4.3如果您不再需要使用本软件或者需要安装新版软件，可以自行卸载。如果您愿意帮助示例网络集团改进产品服务，请告知卸载原因。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>五、软件的更新</h6>"));
		tv_xieyi.append("5.1为了改善用户体验、完善服务内容，示例网络集团将不断努力开发新的服务，并为您不时提供软件更新（这些更新可能会采取软件替换、修改、功能强化、版本升级等形式）。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("5.2为了保证本软件及服务的安全性和功能的一致性，示例网络集团有权不经向你特别通知而对软件进行更新，或者对软件的部分功能效果进行改变或限制。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("5.3本“软件”为用户默认开通“自动升级”功能，视用户使用的“软件”版本差异，示例网络集团提供给用户自行选择是否需要开通此功能。软件新版本发布后，示例网络集团不保证旧版本软件的继续可用，请您随时核对并下载最新版本。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>六、用户个人信息保护</h6>"));
		tv_xieyi.append("6.1保护用户个人信息是示例网络集团的一项基本原则，示例网络集团将会采取合理的措施保护用户的个人信息。除法律法规规定的情形外，未经用户许可示例网络集团不会向第三方公开、透露用户个人信息。示例网络集团对相关信息采用专业加密存储与传输方式，保障用户个人信息的安全。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("6.2您在使用本服务的过程中，可能需要填写一些必要的信息，例如，为向您提供服务时进行用户身份识别，需要您填写手机号码或邮箱帐号等信息。若国家法律法规或政策有特殊规定的，您需要提供真实的身份信息。若您填写的信息不完整，则无法使用本服务或在使用过程中受到限制。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("6.3示例网络集团将运用各种安全技术和程序建立完善的管理制度来保护您的个人信息，以免遭受未经授权的访问、使用或披露。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("6.4未经您的同意，示例网络集团不会向示例网络集团以外的任何公司、组织和个人披露您的个人信息，但法律法规另有规定的除外。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>七、主权利义务条款</h6>"));
		tv_xieyi.append("7.1帐号使用规范");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.1.1邻帮到家帐号可通过经过您认可的第三方帐号登录。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.1.2用户有责任妥善保管注册帐户信息及帐户密码的安全，用户需要对注册帐户以及密码下的行为承担法律责任。用户同意在任何情况下不各他人透露帐户的密码信息。在您怀疑他人在使用您的帐号时，您应立即通知示例网络集团。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("7.2您在使用本软件某一特定服务时，该服务可能会另有单独协议、相关业务规则等（以下统称为“单独协议”），您在使用该项服务前请阅读并同意相关的单独协议。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.2.1您在使用本软件访问第三方网站时，因第三方网站及相关内容所可能导致的风险，由您自行承担；示例网络集团无法且不会对因前述风险而导致的任何损失或损害承担责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.2.2用户在使用本软件及服务时，须自行承担如下来自示例网络集团不可掌控的风险，包括但不限于：");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("　");
		tv_xieyi.append("7.2.2.1由于不可抗拒因素可能引起的个人信息丢失、泄漏等风险；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("　");
		tv_xieyi.append("7.2.2.2用户在使用本软件访问第三方产品时，因第三方产品及相关内容所可能导致的风险，由用户自行承担；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("　");
		tv_xieyi.append("7.2.2.3由于网络信号不稳定、网络带宽小等原因，所引起的登录失败、资料同步不完整、页面打开速度慢等风险。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("7.3第三方产品和服务");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.3.1您在使用本软件第三方提供的产品或服务时，除遵守本协议约定外，还应遵守第三方的用户协议。示例网络集团和第三方对可能出现的纠纷在法律规定和约定的范围内各自承担责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.3.2因用户使用本软件或要求示例网络集团提供特定服务时，本软件可能会调用第三方系统或者通过第三方支持用户的使用或访问，使用或访问的该第三方提供，示例网络集团不保证通过第三方提供的服务及内容的安全性、准确性、有效性、及其他不确定的风险，由此若引发的任何争议及损害，与示例网络集团无关，示例网络集团不承担任何责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.3.3您应理解并同意您使用的第三方软件并非由本软件自行提供。示例网络集团不对任何非由示例网络集团发布的第三方软件的合法性、安全性、适用性及稳定性等作出保证，亦不对非由示例网络集团发布的任何第三方软件承担任何责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("7.3.4您应对本服务中的第三方软件自行加以判断，并承担因使用相关资源而引起的所有风险，示例网络集团无法且不会对因前述风险导致的任何损失或损害承担责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>八、用户行为规范</h6>"));
		tv_xieyi.append("8.1信息内容规范");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		// The two single spaces give this lead-in sentence the same two-character indent as a body
		// paragraph, ahead of the one-space items 8.1.1 to 8.1.3.
		tv_xieyi.append("　");
		tv_xieyi.append("　");
		tv_xieyi.append("您在使用本服务时不得利用本服务从事以下行为，包括但不限于：");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.1.1发布、传送、传播、储存违反国家法律、危害国家安全统一、社会稳定、公序良俗、社会公德以及侮辱、诽谤、淫秽或含有任何性或性暗示的、暴力的内容；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.1.2发布、传送、传播骚扰、广告信息及垃圾信息；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.1.3其他违反法律法规、政策及公序俗、社会公德或干扰邻帮到家正常运营和锓犯其他用户或第三方合法权益内容的信息。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("8.2软件使用规范");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　　");
		tv_xieyi.append("除非法律允许或示例网络集团书面许可，您使用本软件过程中不得从事下列行为：");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.1删除本软件及其副本上关于著作权的信息；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.2对本软件进行反向工程、反向汇编、反向编译，或者以其他方式尝试发现本软件的源代码；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.3对示例网络集团拥有知识产权的内容进行使用、出租、出借、复制、修改、链接、转载、汇编、发表、出版、建立镜像站点等；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.4对本软件或者本软件运行过程中释放到任何 终端内存中的数据、软件运行过程中客户端与服务器端的交互数据，以及本软件运行所必需的系统数据，进行复制、修改、增加、删除、挂接运行或创作任何衍生作品，形式包括但不限于使用插件、外挂或非示例网络集团授权的第三方工具/服务接入本软件和相关系统；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.5通过修改或伪造软件运行中的指令、数据、增加、删减、变动软件的功能或运行效果，或者将用于上述用途的软件、方法进行运营或向公众传播，无论这些行为是否为商业目的；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.6通过非示例网络集团开发、授权的第三方软件、插件、外挂、系统，登录或使用示例网络集团软件及服务，或制作、发布、传播上述工具；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.7自行或者授权他人、第三方软件对本软件及其组件、模块、数据进行干扰；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.8其他未经示例网络集团授权的行为；");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.2.9其他违反法律法规、政策的行为。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		// This title has a trailing space and, unlike the other clause titles, is followed by only
		// one newline. Its paragraph therefore sits directly underneath without a blank line.
		tv_xieyi.append("8.3对自己的行为负责 ");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("　");
		tv_xieyi.append("您充分了解并同意，您必须为自己使用本软件及服务的一切行为负责。您应对本服务中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。示例网络集团无法且不会对因前述风险而导致的任何损失或损豁承担责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("8.4违约处理");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.4.1您理解并同意，示例网络集团有权依合理判断对违反有关法律法规或本协议规定的行为进行处罚，对违法违规的任何用户采取适当的法律行动，并依据法律法规保存有关信息向有关部门报告等，用户应独自承担由此而产生的一切法律责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("　");
		tv_xieyi.append("8.4.2您理解并同意，因您违反本协议或相关服务条款的规定，导致或产生第三方主张的任何索赔、要求或损失，您应当独立承担责任；示例网络集团国此遭受的损失，您也应当一并赔偿。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>九、知识产权声明</h6>"));
		tv_xieyi.append("9.1示例网络集团是本软件的知识产权权利人。本软件的一切著作权、商标权、专利权、商业秘密等知识产权，以及与本软件相关的所有信息内容（包括但不限于文字、图片、音频、视频、图表、界面设计、版本框架、有关数据或电子文档等）均受中华人民共和国法律法规和相应的国际条约保护，示例网络集团享有上述知识产权，但相关权利人依照法律规定应享有的权利除外。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("9.2未经示例网络集团或相关权利人书面同意，您不得为任何商业或非商业目的自行或许可任何第三方实施、利用、转让上述知识产权。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>十、终端安全责任</h6>"));
		tv_xieyi.append("10.1您理解并同意，本软件同大多数互联网软件一样，可能会受多种因素影响，包括但不限于用户原因、网络服务质量、社会环境等可能会受各种安全问题的侵扰，包括但不限于他人非法利用用户资料，进行现实中的骚扰用户下载安装的其他软件或访问的其他网站中可能含有的病毒、木马程序或其他恶意程序，威胁您的终端设备信息和数据安全，继而影响本软件的正常使用等。因此，您应加强信息安全及个人信息的保护意识，注意密码保护，以免遭受损失。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("10.2维护软件安全与正常使用是示例网络集团和您的共同责任，示例网络集团将按照行业标准合理审慎的采取必要的技术措施保护您的终端设备中信息和数据的安全，但是您承认和同意示例网络集团并不能就此提供完全保证。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("10.3在任何情况下，您不应轻信借款、索要密码或其他涉及财产的网络信息。涉及财产操作的，请一定先核实对方身份，确认无误再进行相关操作，以免造成财产损失。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>十一、第三方软件或技术</h6>"));
		tv_xieyi.append("11.1本软件可能会使用第三方软件或技术（包括本软件可能使用的开源代码和公共领域代码等）这种使用已经获得合法授权。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("11.2本软件如果使用了第三方的软件或技术，示例网络集团将按照相关法规或约定，对相关的协议或其他文件，可能通过本协议附件、在本软件安装包特定文件夹中，通过打包等形式进行展示，它们可能会以“软件使用许可协议”、“授权协议”、“开源代码许可证”或其他形式来表达。前述通过各种形式展现的相关协议或其他文件，均是本协议不可分割的组成部分，与本协议具有同等的法律效力，您应当遵守这些要求。如果您没有遵守这些要求，该第三方或者国家机关可能会对您提起诉讼、罚款或采取其他制裁措施，并要求示例网络集团给予协助，您应当自行承担法律责任。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("11.3如因本软件使用的第三方软件或技术引发的任何纠纷，应由该第三方负责解决，示例网络集团不承担任何责任。示例网络集团不对第三方软件或技术提供客服支持。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append(Html.fromHtml("<h6>十二、其他</h6>"));
		tv_xieyi.append("12.1您的下载、安装、使用本软件即视为您已阅读并同意受本协议的约束。示例网络集团有权在必要时修改本协议条款。您可以在本软件的最新版本中查阅相关协议条款。本协议条款变更后，如果您继续使用本软件，即视为您已接受修改后的协议。如果您不接受修改后的协议，应当停止使用本软件。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("12.2本协议签订地为中华人民共和国天津市津南区。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("12.3本协议的成立、生效、履行、解释及纠纷的解决，适用中华人民共和国大陆地区法律（不包括冲突法）。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("12.4若您和示例网络集团之间发生任何纠纷或争议，首先应友好协商解决；协商不成的，您同意将纠纷或争议提交北京市海淀区人民法院解决。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("12.5本协议所有条款标题仅为阅读方便，本身并无实际涵义，不能作为本协议涵义解释的依据。");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("12.6本协议条款无论因何种原因部分无效或不可执行，其余条款仍有效，对双方具有约束力。");
		// Together with the two newlines before them, these give four in a row, which leaves three
		// blank lines between the last clause and the signature line.
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("示例网络集团");
		// The newlines after the signature leave empty space at the end of the text instead of
		// ending flush on the last line.
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
		tv_xieyi.append("\n");
	}

	/**
	 * Handles the hardware back key in this screen itself; every other key falls through to the
	 * inherited handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key code and ACTION_DOWN are both checked, so only a back press is acted on here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Ends the screen exactly as the on-screen back button does.
			finish();
			// Returning true marks the event as consumed, so the superclass never sees this back
			// press.
			return true;
		}
		// Any other key, or a back event that is not a press, gets the behaviour inherited from
		// BaseActivity or Activity.
		return super.onKeyDown(keyCode, event);
	}
}
