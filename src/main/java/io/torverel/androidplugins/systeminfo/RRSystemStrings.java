/*
 * Looks up user-facing text for permission prompts and a consent dialog, choosing the translation
 * that matches the device language. Each table row is one '|'-delimited string holding a key and
 * then one translation per language. GetKey finds the row through GetKeyRow and picks the column
 * from the device language's position in LANGUAGE_ORDER, which GetCurrentLanguageIndex derives
 * from GetDeviceLanguageCode. All state is static and final, nothing is cached, and no setup call
 * is needed before GetKey. Unmatched languages fall back to the English column, and unknown keys
 * yield an empty string.
 */
package io.torverel.androidplugins.systeminfo;

import android.util.Log;

import java.util.Locale;

/**
 * Only GetKey is public; every other member supports that one lookup.
 */
public final class RRSystemStrings
{
	/**
	 * Sets the column order of the table: part i+1 of every row holds the translation for
	 * LANGUAGE_ORDER[i]. Reordering this array without reordering every row would show the wrong
	 * language. Its length, 10, is also the count GetKey checks each split row against.
	 */
	private static final LanguageCode[] LANGUAGE_ORDER = {
		LanguageCode.EN,
		LanguageCode.FR,
		LanguageCode.DE,
		LanguageCode.ES,
		LanguageCode.IT,
		LanguageCode.RU,
		LanguageCode.PT,
		LanguageCode.KO,
		LanguageCode.ZH,
		LanguageCode.JA
	};

	/**
	 * The declaration order happens to match LANGUAGE_ORDER, but column positions come from
	 * scanning that array, not from ordinal(). The array is therefore the one that must stay in
	 * step with the rows.
	 */
	private static enum LanguageCode
	{
		EN,
		FR,
		DE,
		ES,
		IT,
		RU,
		PT,
		KO,
		ZH,
		JA,
	}

	/**
	 * Returns the translation of key for the device language. For a device set to French,
	 * GetCurrentLanguageIndex gives 1. The "permission_button_ok" row splits into 11 parts, and 11
	 * - 1 equals 10, so keyvalues[2] is returned. The returned text can still contain %s
	 * placeholders, which the caller must fill, because GetKey does no formatting.
	 */
	static public String GetKey(String key)
	{
		// Index of the device language in LANGUAGE_ORDER
		int lang_index = GetCurrentLanguageIndex();

		// A -1 means the language was not found in LANGUAGE_ORDER. Mapping it to 0 selects the
		// English column.
		if (lang_index == -1)
		{
			lang_index = 0;
		}

		// Null when no row's first part equals key exactly.
		String[] keyvalues = GetKeyRow(key);

		// The +1 skips the key stored in part 0. Rows ending in '|' still pass the count check
		// because String.split drops trailing empty strings. For example, "consent_title|...|重要|"
		// yields 11 parts, not 12.
		if (keyvalues != null)
		{
			// Key values count exclude the key itself
			if (keyvalues.length - 1 == LANGUAGE_ORDER.length)
				return keyvalues[lang_index + 1];
			else
			{
				// A row with the wrong part count gets English for every language instead of
				// shifted translations. This happens, for example, when a missing '|' at a '+'
				// join merges two columns and leaves 10 parts.
				Log.i("quavera", "Language count and row count does not match! Defaulting to english ...");
				// Part 1 is the English column because EN is first in LANGUAGE_ORDER.
				return keyvalues[1];
			}
		}
		else
		{
			// Returning "" rather than null means a missing key shows up as blank text, and this
			// log line is the only trace of it.
			Log.i("quavera", "RRSystemStrings::Can't find key:" + key);
			return "";
		}
	}

	/**
	 * Linear scan that re-splits each row on every call until one matches, so lookups of keys near
	 * the end of the table redo all earlier splits. If two rows share a key, the earlier row wins.
	 * Matching uses equals, so it is exact and case-sensitive.
	 */
	private static String[] GetKeyRow(String key)
	{
		for (int i = 0; i < s_localizedSystemStrings.length; i++)
		{
			// A row with no '|' gives a one-element array holding the whole row, which is then
			// compared as if it were the key.
			String[] values = s_localizedSystemStrings[i].split(SEPARATOR);

			if (values[0].equals(key))
				return values;
		}

		return null;
	}

	/**
	 * Scans LANGUAGE_ORDER by identity comparison of enum constants. The result is the column
	 * offset that GetKey adds one to, or -1 when the code is absent from the array.
	 */
	private static int GetCurrentLanguageIndex()
	{
		LanguageCode langcode = GetDeviceLanguageCode();

		for (int i = 0; i < LANGUAGE_ORDER.length; i++)
		{
			if (LANGUAGE_ORDER[i] == langcode)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Maps Locale.getDefault().getLanguage(), a lowercase language code without region, to a
	 * LanguageCode. Region is ignored, so Brazil and Portugal both give "pt", and mainland China
	 * and Taiwan both give "zh", each sharing one column. Any other language, such as "nl", falls
	 * through to EN. The default locale is read on each call, so a runtime locale change takes
	 * effect on the next GetKey.
	 */
	private static LanguageCode GetDeviceLanguageCode()
	{
		String lang = Locale.getDefault().getLanguage();

		// Branch order does not affect the result, since each code is compared for equality with
		// exactly one string.
		if (lang.equals("en"))
			return LanguageCode.EN;
		else if (lang.equals("fr"))
			return LanguageCode.FR;
		else if (lang.equals("es"))
			return LanguageCode.ES;
		else if (lang.equals("de"))
			return LanguageCode.DE;
		else if (lang.equals("it"))
			return LanguageCode.IT;
		else if (lang.equals("ru"))
			return LanguageCode.RU;
		else if (lang.equals("pt"))
			return LanguageCode.PT;
		else if (lang.equals("ko"))
			return LanguageCode.KO;
		else if (lang.equals("zh"))
			return LanguageCode.ZH;
		else if (lang.equals("ja"))
			return LanguageCode.JA;

		return LanguageCode.EN;
	}

	/**
	 * String.split takes a regular expression, and a bare "|" is an alternation of two empty
	 * patterns that matches at every position. That would split the row into single characters.
	 * The backslash makes it match a literal pipe, which is also why no translation may contain
	 * '|'.
	 */
	private static final String SEPARATOR = "\\|";

	/**
	 * Each row must have exactly 11 '|'-separated parts: the key plus one value per entry of
	 * LANGUAGE_ORDER, in that order. Long rows are built with '+' and must keep a '|' at each
	 * join, or two columns merge.
	 */
	private static final String[] s_localizedSystemStrings = {

		"permission_title_storage|Storage permission|Accès au stockage|Speicherberechtigung|Premiso Almacenamiento|Permesso di memorizzazione|Разрешение на хранение|Permissão de Armazenamento|저장 허가|存储权限|ストレージ許可",
		
		"permission_text1_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。",
		
		"permission_text2_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|"+
		"L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|"+
		"Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|"+
		"Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|"+
		"È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|"+
		"Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|"+
		"É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|"+
		"저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|"+
		"存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。想要更改权限，进入设置/应用/%s/权限。|"+
		"ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。許可を変更するには、設定/アプリ/%s/で許可してください。",

		"permission_title_calls|Call permission|Accès aux appels|Anrufberechtigung|Permiso Teléfono|Permesso del telefono|Разрешение на звонки|Permissão de Chamadas|전화걸기 허가|呼叫权限|通話許可",

		"permission_text1_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied.|"+
		"Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé.|"+
		"Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird.|"+
		"El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso.|"+
		"È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso.|"+
		"Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом.|"+
		"Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada.|"+
		"전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.|"+
		"出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。|"+
		"安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。",
		
		"permission_text2_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|"+
		"Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|"+
		"Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|"+
		"El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso. Para modificar este permiso, ve a Configuración/Aplicaciones/%s/Permisos.|"+
		"È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|"+
		"Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|"+
		"Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|"+
		"전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|"+
		"出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。想要更改权限，进入设置/应用/%s/权限。|"+
		"安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。許可を変更するには、設定/アプリ/%s/で許可してください。",

		"permission_title_contacts|Contacts permission|Accès aux contacts|Berechtigung für Kontakte|Permiso Contactos|Permesso dei contatti|Разрешение на использование контактов|Permissão de Contactos|연락처 허가|联系人权限|連絡許可",

		"permission_text1_contacts|It is preferable to enable the Contacts permission to fully experience the game with Play Games.|"+
		"Il est préférable d'autoriser l'accès aux contacts afin de profiter pleinement du jeu avec Play Games.|"+
		"Es wird empfohlen die Berechtigung für Kontakte zu aktivieren, damit du das Spiel mit Play Games vollständig erleben kannst.|"+
		"Es preferible habilitar el permiso para ver contactos para tener la experiencia completa de Play Games.|"+
		"È preferibile concedere il permesso dei Contatti per poter usufruire a pieno del gioco con Play Games.|"+
		"Рекомендуется включить разрешение на использование контактов, чтобы воспользоваться всеми преимуществами игры в Play Games.|"+
		"É preferível activar a permissão dos Contactos para uma experiência completa do jogo com Play Games.|"+
		"Play Games으로완전히경험하기위해연락처허가를켜는것이선호됩니다.|"+
		"我们建议启用联系人权限，从而充分体验Play Games上的游戏乐趣。|"+
		"Play Gamesで全機能を利用するには連絡許可を有効にすることをおすすめします。",

		"permission_title_location|Location permission|Accès à la localisation|Standortberechtigung|Permiso Ubicación|Permesso di localizzazione|Разрешение на позиционирование|Permissão de Localização|위치 허가|位置权限|位置情報許可",

		"permission_text1_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads.|"+
		"Il est préférable d'autoriser l'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées.|"+
		"Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden.|"+
		"Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas.|"+
		"È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio.|"+
		"Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды.|"+
		"É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa.|"+
		"수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.|"+
		"我们建议启用位置权限，从而增加找到奖励视频广告的几率。|"+
		"報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。",

		"permission_button_closegame|CLOSE GAME|FERMER LE JEU|SPIEL SCHLIESSEN|CERRAR JUEGO|ESCI DAL GIOCO|ЗАКРЫТЬ ИГРУ|FECHAR JOGO|게임 닫기|关闭游戏|ゲームを閉じる",
		"permission_button_retry|RETRY|RECOMMENCER|ERNEUT VERSUCHEN|REINTENTAR|RIPROVA|ПОВТОРИТЬ|TENTAR NOVAMENTE|털가죽|再次一次|リトライ",
		"permission_button_settings|SETTINGS|PARAMÈTRES|EINSTELLUNGEN|CONFIGURACIÓN|IMPOSTAZIONI|НАСТРОЙКИ|DEFINIÇÕES|설정|设置|設定",
		"permission_button_imsure|I’M SURE|JE SUIS SÛR(E)|ICH BIN MIR SICHER|ESTOY SEGURO|SONO SICURO|Я УВЕРЕН|TENHO A CERTEZA|확신해요|我确定|確かです",
		"permission_button_ok|OK|OK|OK|OK|OK|OK|OK|확인|好|OK",

		// Consent
		"consent_title|Important|Important|Wichtig|Importante|Importante|Важный|Importante|중대한|重要|重要|",
		"consent_message|By choosing Accept, I agree with the <a href=\"http://publisher.example/terms-of-service\">Terms of Service</a> and <a href=\"http://publisher.example/privacy\">Privacy Policy.</a>|"+
		"En choisissant Accepter, je suis d'accord avec les <a href=\"http://publisher.example/terms-of-service\"> Conditions d'utilisation </a> et <a href = \"http://publisher.example/privacy\"> Politique de confidentialité. </a>|"+
		"Mit der Option Akzeptieren stimme ich den <a href=\"http://publisher.example/terms-of-service\"> Nutzungsbedingungen </a> und <a href = \"http://publisher.example/privacy\"> Datenschutzrichtlinie. </a>|"+
		"Al elegir Aceptar, acepto los <a href=\"http://publisher.example/terms-of-service\"> Términos de servicio </a> y <a href = \"http://publisher.example/privacy\"> Política de privacidad. </a>|"+
		"Scegliendo Accetta, sono d'accordo con le <a href=\"http://publisher.example/terms-of-service\"> Termini di servizio </a> e <a href = \"http://publisher.example/privacy\"> Informativa sulla privacy. </a>|"+
		"Выбрав Accept, я согласен с <a href=\"http://publisher.example/terms-of-service\"> Условия использования </a> и <a href = \"http://publisher.example/privacy\"> Политика конфиденциальности. </a>|"+
		"Ao escolher Aceitar, concordo com os <a href=\"http://publisher.example/terms-of-service\"> Termos de serviço </a> e <a href = \"http://publisher.example/privacy\"> Política de Privacidade. </a>|"+
		"동의를 선택하면 <a href=\"http://publisher.example/terms-of-service\"> 서비스 약관 <a href = \"http://publisher.example/privacy\"> 개인 정보 취급 방침. </a>|"+
		"通过选择接受，我同意<a href=\"http://publisher.example/terms-of-service\">服務條款</a>和<a href=\"http://publisher.example/privacy\">隐私政策。</a>|"+
		"承認を選択すると、<a href=\"http://publisher.example/terms-of-service\">利用規約</a>と<a href = \"http://publisher.example/privacy\">プライバシーポリシー</a>|",
		"consent_acceptBTN|Accept|Acceptez|Akzeptieren|Aceptar|Accetta|принимать|Aceitar|동의|接受|同意する|",
	};


}
