package org.cyberix.wifi.customer.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;

/**
 * Анализатор множественных доменов. Строка может содержать
 * несколько доменов, разделённых пробелом.
 */
public class DomainSplitter {

  public interface SingleDomainAcceptor {
    void accept(String domain) throws CyberixException;
  }

  public interface MultipleDomainsAcceptor {
    void accept(List domains) throws CyberixException;
  }

  /**
   * Splits on single spaces, and String.split drops trailing empty tokens. "" and "a " are single
   * domains; "a  b" yields three entries, the middle one empty. Only all-space input such as " "
   * gives zero tokens and throws IllegalArgumentException.
   */
  public SplitDomainsResult split(String domains) throws CyberixException {
    String[] d = domains.split(" ");
    // Единственный
    if (d.length == 1)
      return new SplitDomainsResult(true, Collections.singletonList(d[0]));

    // Множественный
    if (d.length > 1)
      return new SplitDomainsResult(false, Arrays.asList(d));

    // Непонятно (если в строке разделяющие пробелы и т.п. пустые сущности)
    throw new IllegalArgumentException(Msg.getMessage("SmsStatus.NOT_CORRECT_DOMAIN"));

  }

  /**
   * Соответственно разделить строку на домены и вызвать соответствующий обработчик
   *
   * @param domains
   * @param sda
   * @param mda
   * @throws CyberixException
   */
  public void split(String domains, SingleDomainAcceptor sda, MultipleDomainsAcceptor mda) throws CyberixException {
    // Same splitting rules as above. Exactly one acceptor is called.
    String[] d = domains.split(" ");
    // Единственный
    if (d.length == 1) {
      sda.accept(d[0]);
    } else if (d.length > 1) {
      mda.accept(Arrays.asList(d));
    } else
      // Непонятно (если в строке разделяющие пробелы и т.п. пустые сущности)
      throw new IllegalArgumentException(Msg.getMessage("SmsStatus.NOT_CORRECT_DOMAIN"));
  }

  /**
   * Non-static inner class, so each instance needs an enclosing DomainSplitter.
   */
  public class SplitDomainsResult {

    public SplitDomainsResult(boolean isSingleDomain, Collection<String> domains) {
      this.isSingleDomain = isSingleDomain;
      this.domains = domains;
    }

    private boolean isSingleDomain;

    public boolean isSingleDomain() {
      return isSingleDomain;
    }

    private Collection<String> domains;

    public Collection<String> getDomains() {
      return domains;
    }
  }

}
