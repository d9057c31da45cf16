/*
 * Looks up the text for permission dialogs by a key, picking the translation that matches the
 * device's language. Each table entry is one pipe-separated row: the first field is the key, and
 * the remaining fields are translations in LANGUAGE_ORDER order. GetKey maps the default locale's
 * language to a column index, asks GetKeyRow to split rows until the key matches, and returns the
 * field at 1 + index. Nothing is cached, so every call splits rows again. An unknown key yields an
 * empty string, and a row with the wrong field count falls back to its English field.
 */
package com.quavera;

import android.util.Log;

import java.util.Locale;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public final class RRSystemStrings {

	/**
	 * String.split takes a regular expression, so the pipe must be escaped; a bare "|" is an empty
	 * alternation and would split the row between every character.
	 */
	private static final String SEPARATOR = "\\|";

	/**
	 * Only identity comparison against LANGUAGE_ORDER is used, so the declaration order of these
	 * constants has no effect on which column is read.
	 */
	private enum LanguageCode {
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
	 * Position i in this array selects field i + 1 of every row, so DE at index 2 reads field 3.
	 * Reordering it without reordering the translations in every row would show the wrong
	 * language.
	 */
	private final static LanguageCode[] LANGUAGE_ORDER = {
		LanguageCode.EN,
		LanguageCode.FR,
		LanguageCode.DE,
		LanguageCode.ES,
		LanguageCode.IT,
		LanguageCode.RU,
		LanguageCode.PT,
		LanguageCode.KO,
		LanguageCode.ZH,
		LanguageCode.JA,
	};


	// s_localizedSystemStrings[].length - 1 == LANGUAGE_ORDER.length
	//  (+1 = tag, example: permission_title_storage)
	private final static String[] s_localizedSystemStrings = {
		"permission_title_storage|Storage permission|Accès au stockage|Speicherberechtigung|Premiso Almacenamiento|Permesso di memorizzazione|Разрешение на хранение|Permissão de Armazenamento|저장 허가|存储权限|ストレージ許可",
		"permission_text1_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。",
		"permission_text2_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。想要更改权限，进入设置/应用/%s/权限。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。許可を変更するには、設定/アプリ/%s/で許可してください。",
		"permission_title_calls|Call permission|Accès aux appels|Anrufberechtigung|Permiso Teléfono|Permesso del telefono|Разрешение на звонки|Permissão de Chamadas|전화걸기 허가|呼叫权限|通話許可",
		"permission_text1_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。",
		"permission_text2_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso. Para modificar este permiso, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。想要更改权限，进入设置/应用/%s/权限。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。許可を変更するには、設定/アプリ/%s/で許可してください。",
		"permission_title_contacts|Contacts permission|Accès aux contacts|Berechtigung für Kontakte|Permiso Contactos|Permesso dei contatti|Разрешение на использование контактов|Permissão de Contactos|연락처 허가|联系人权限|連絡許可",
		"permission_text1_contacts|It is preferable to enable the Contacts permission to fully experience the game with Play Games.|Il est préférable d'autoriser l'accès aux contacts afin de profiter pleinement du jeu avec Play Games.|Es wird empfohlen die Berechtigung für Kontakte zu aktivieren, damit du das Spiel mit Play Games vollständig erleben kannst.|Es preferible habilitar el permiso para ver contactos para tener la experiencia completa de Play Games.|È preferibile concedere il permesso dei Contatti per poter usufruire a pieno del gioco con Play Games.|Рекомендуется включить разрешение на использование контактов, чтобы воспользоваться всеми преимуществами игры в Play Games.|É preferível activar a permissão dos Contactos para uma experiência completa do jogo com Play Games.|Play Games으로완전히경험하기위해연락처허가를켜는것이선호됩니다.|我们建议启用联系人权限，从而充分体验Play Games上的游戏乐趣。|Play Gamesで全機能を利用するには連絡許可を有効にすることをおすすめします。",
		"permission_title_location|Location permission|Accès à la localisation|Standortberechtigung|Permiso Ubicación|Permesso di localizzazione|Разрешение на позиционирование|Permissão de Localização|위치 허가|位置权限|位置情報許可",
		"permission_text1_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads.|Il est préférable d'autoriser l'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées.|Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden.|Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas.|È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio.|Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды.|É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa.|수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.|我们建议启用位置权限，从而增加找到奖励视频广告的几率。|報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。",
		"permission_button_closegame|CLOSE GAME|FERMER LE JEU|SPIEL SCHLIESSEN|CERRAR JUEGO|ESCI DAL GIOCO|ЗАКРЫТЬ ИГРУ|FECHAR JOGO|게임 닫기|关闭游戏|ゲームを閉じる",
		"permission_button_retry|RETRY|RECOMMENCER|ERNEUT VERSUCHEN|REINTENTAR|RIPROVA|ПОВТОРИТЬ|TENTAR NOVAMENTE|털가죽|再次一次|リトライ",
		"permission_button_settings|SETTINGS|PARAMÈTRES|EINSTELLUNGEN|CONFIGURACIÓN|IMPOSTAZIONI|НАСТРОЙКИ|DEFINIÇÕES|설정|设置|設定",
		"permission_button_imsure|I’M SURE|JE SUIS SÛR(E)|ICH BIN MIR SICHER|ESTOY SEGURO|SONO SICURO|Я УВЕРЕН|TENHO A CERTEZA|확신해요|我确定|確かです"
	};
	
	/**
	 * Scans rows top to bottom and returns the first row whose key field matches, so a later
	 * duplicate key is never reached; returns null when no row matches.
	 */
	private static String[] GetKeyRow(String key) {
		for (int i = 0; i < s_localizedSystemStrings.length; i++) {
			// Every row before the match is split on each lookup, so a key near the end costs a
			// full pass over the table. Trailing empty fields are dropped by split, which would
			// make such a row shorter than expected.
			String[] row = s_localizedSystemStrings[i].split(SEPARATOR);
			// The match is exact and case-sensitive on the first field only. A null key compares
			// unequal to every row and ends in the not-found path.
			if (row[0].equals(key)) {
				return row;
			}
		}
		// Null is the not-found signal that GetKey checks before indexing.
		return null;
	}
	
	// Find language index in array
	private static int GetCurrentLanguageIndex() {
		// GetDeviceLanguageCode always returns one of the enum constants, and every constant
		// appears in LANGUAGE_ORDER, so with the current tables this loop always finds a match.
		LanguageCode languageCode = GetDeviceLanguageCode();
		for (int i = 0; i < LANGUAGE_ORDER.length; i++) {
			if (LANGUAGE_ORDER[i] == languageCode) {
				return i;
			}
		}
		
		// -1 can only appear if an enum constant is left out of LANGUAGE_ORDER; GetKey treats it
		// as English.
		return -1; // Not found
	}
	
	/**
	 * Maps the default locale's language to a LanguageCode and never returns null.
	 */
	private static LanguageCode GetDeviceLanguageCode() {
        // getLanguage gives only the lowercase language code without the region, so fr_CA and
        // fr_FR both yield "fr", and zh_CN and zh_TW share the same column.
        String language = Locale.getDefault().getLanguage();
		// Each comparison is against a lowercase two-letter code, matching the form getLanguage
		// returns.
		if (language.equals("en")) return LanguageCode.EN;
		else if (language.equals("fr")) return LanguageCode.FR;
		else if (language.equals("es")) return LanguageCode.ES;
		else if (language.equals("de")) return LanguageCode.DE;
		else if (language.equals("it")) return LanguageCode.IT;
		else if (language.equals("ru")) return LanguageCode.RU;
		else if (language.equals("pt")) return LanguageCode.PT;
		else if (language.equals("ko")) return LanguageCode.KO;
		else if (language.equals("zh")) return LanguageCode.ZH;
		else if (language.equals("ja")) return LanguageCode.JA;
		
		// Any language without its own column, such as "nl", gets the English text.
		return LanguageCode.EN;
	}
	
	// Get the localized system string according to current device language
	public static String GetKey(String key) {
		// The locale is read on every call, so a language change while running takes effect on the
		// next lookup.
		int offset = GetCurrentLanguageIndex();
		if (offset == -1) {
			// Column 0 of LANGUAGE_ORDER is EN, so this makes an unmatched language read the
			// English field.
			offset = 0;  // default to english
		} 
		
		// The row still includes its key at index 0, which is why translations are read with a +1
		// shift.
		String[] data = GetKeyRow(key);
		if (data != null) {
			// A well-formed row has one key plus one field per language, so 11 fields for the 10
			// languages. Any other count means the columns can't be trusted to line up.
			if (data.length - 1 != LANGUAGE_ORDER.length) 
			{
				// Logged at info level under the "quavera" tag, the same tag as the not-found
				// message.
				Log.i("quavera", "Language count and row count does not match! Defaulting to english ...");
				// Field 1 is the first translation column, which is English under the current
				// LANGUAGE_ORDER.
				return data[1];
			} 
		
			// For a French device the offset is 1, so this returns data[2], the second
			// translation. Returned text can still contain %s placeholders (two in the text2
			// storage entries), which the caller must fill, for example with String.format.
			return data[1 + offset];
		}
		else {
			// The requested key is appended to the log message so a missing table entry can be
			// traced.
			Log.i("quavera", "RRSystemStrings::Can't find key:" + key);
			// Callers get an empty string rather than null, so a missing key shows blank text
			// instead of throwing when the result is used.
			return "";
		}
	}

}
