/*
 * Spring configuration for the GUI process that scans its own package, pulls in the UI, legacy,
 * options and tasks configurations, and defines beans for model IO, the advanced performance
 * options page, tree paths, application info and a REST-backed file system view. The SQL model IO
 * arrives as an ObjectFactory, so its bean is resolved only when the performance page bean is
 * created. Beans with parameters receive them from other beans in the context.
 */
package com.jalvelio.agentconsole.boot;

import com.jalvelio.agentconsole.legacy.LegacyConfig;
import com.jalvelio.agentconsole.tasks.TasksConfig;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.common.app.ApplicationInfoLogger;
import com.jalvelio.common.app.ApplicationInfoParser;
import com.jalvelio.service.exchange.ExchangeModelIO;
import com.jalvelio.service.generic.GenericVssModelIO;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.ui.UiConfig;
import com.jalvelio.ui.features.FeaturesUiService;
import com.jalvelio.ui.filechooser.ProxyFileSystemView;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.OptionsConfig;
import com.jalvelio.ui.options.pages.AdvancedPerformancePageService;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.sql.SqlUiModelIO;
import com.jalvelio.util.os.OperatingSystem;

import javax.swing.filechooser.FileSystemView;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

@Configuration
@ComponentScan
@Import({UiConfig.class, 
	LegacyConfig.class, 
	OptionsConfig.class, 
	TasksConfig.class})
class GuiConfig {

	// Lazy handle to the SQL model IO; getObject is called only inside
	// advancedPerformancePageService.
	private final ObjectFactory<SqlUiModelIO> sqlModelIO;

	@Autowired
	GuiConfig(ObjectFactory<SqlUiModelIO> sqlModelIO) {
		this.sqlModelIO = sqlModelIO;
	}

	@Bean
	ExchangeModelIO exchangeModelIO() {
		return new ExchangeModelIO();
	}
	
	@Bean
	GenericVssModelIO genericVssModelIO() {
		return new GenericVssModelIO();
	}
	
	@Bean
	AdvancedPerformancePageService advancedPerformancePageService(
			FeaturesUiService featuresUiService, 
			GenericVssModelIO genericVssModelIO, 
			ExchangeModelIO exchangeModelIO) { 
		// The three model IO objects come in as bean parameters, while the SQL one is fetched from
		// the factory at this point.
		return new AdvancedPerformancePageService(featuresUiService, genericVssModelIO, exchangeModelIO, sqlModelIO.getObject());
	}
	
	/* TreePathFactory */
	
	@Bean
	TreePathFactory treePathFactory() {
		// The flag is true only when the OS is neither Windows nor Mac, for example on Linux.
		return new TreePathFactory(!(OperatingSystem.isWindows() || OperatingSystem.isMac()));
	}

	/* ApplicationInfo */
	
	@Bean
	ApplicationInfo applicationInfo(StringResource strRes) {
		ApplicationInfoParser parser = new ApplicationInfoParser(strRes);
		// The jar path is relative and is handed unchanged to the parser, which builds the
		// ApplicationInfo from it.
		return parser.parse("lib/a5gui.jar");
	}
	
	@Bean
	ApplicationInfoLogger applicationInfoLogger(StringResource strRes) {
		return new ApplicationInfoLogger(strRes, strRes.format("gui.application.name"));
	}
	
	/* File System View */
	
	@Bean
	public FileSystemView fileSystemView(RestEndPoint restEndPoint, RestTemplate restTemplate, UiImages uiImages) {
		// The browse URL is the endpoint base URI with "/browse/" appended as is, so a base URI
		// that already ends in a slash produces a double slash.
		String url = restEndPoint.getBaseUri() + "/browse/";
		return new ProxyFileSystemView(url, restTemplate, uiImages);
	}

}
